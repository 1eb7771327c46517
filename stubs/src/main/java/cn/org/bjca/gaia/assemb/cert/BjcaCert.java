package cn.org.bjca.gaia.assemb.cert;

import cn.org.bjca.gaia.asn1.x509.Certificate;
import cn.org.bjca.gaia.assemb.exception.PkiException;
import cn.org.bjca.gaia.assemb.util.CertificateUtil;

/**
 * Stand-in for the vendor's certificate wrapper: an X.509 certificate and the bits of its
 * subject public key (RSAPublicKey DER for RSA, 04||X||Y for SM2).
 */
public class BjcaCert {

    private final Certificate certificate;

    public BjcaCert(Certificate certificate) {
        this.certificate = certificate;
    }

    public BjcaCert(byte[] cert) throws PkiException {
        this(CertificateUtil.convertToCertificate(cert));
    }

    public byte[] getPublicKeyData() {
        return certificate.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
    }
}
