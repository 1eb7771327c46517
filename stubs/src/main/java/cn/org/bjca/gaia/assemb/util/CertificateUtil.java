package cn.org.bjca.gaia.assemb.util;

import cn.org.bjca.gaia.asn1.x509.Certificate;
import cn.org.bjca.gaia.assemb.exception.PkiException;

/**
 * Stand-in for the vendor's certificate helper: DER bytes to an X.509 certificate structure.
 */
public class CertificateUtil {

    public static Certificate convertToCertificate(byte[] cert) throws PkiException {
        try {
            return Certificate.getInstance(ASN1Util.checkAndGetASN1Object(cert));
        } catch (IllegalArgumentException e) {
            throw new PkiException("11001003", "证书格式错误", e);
        }
    }
}
