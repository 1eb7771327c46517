package cn.org.bjca.gaia.assemb.structure;

import cn.org.bjca.gaia.asn1.ASN1OctetString;
import cn.org.bjca.gaia.asn1.cms.ContentInfo;
import cn.org.bjca.gaia.asn1.cms.SignedData;
import cn.org.bjca.gaia.asn1.x509.Certificate;
import cn.org.bjca.gaia.assemb.exception.PkiException;
import cn.org.bjca.gaia.assemb.util.ASN1Util;

/**
 * Stand-in for the vendor's parsed PKCS#7 signature: the certificates and the attached content
 * (null when detached).
 */
public class BjcaPkcs7Sign {

    private final Certificate[] certificates;
    private final byte[] content;

    public BjcaPkcs7Sign(byte[] p7) throws PkiException {
        try {
            SignedData signedData = SignedData.getInstance(
                    ContentInfo.getInstance(ASN1Util.checkAndGetASN1Object(p7)).getContent());
            certificates = new Certificate[signedData.getCertificates().size()];
            for (int i = 0; i < certificates.length; i++) {
                certificates[i] = Certificate.getInstance(signedData.getCertificates().getObjectAt(i));
            }
            ASN1OctetString data = (ASN1OctetString) signedData.getEncapContentInfo().getContent();
            content = data == null ? null : data.getOctets();
        } catch (PkiException e) {
            throw e;
        } catch (Exception e) {
            throw new PkiException("11008003", "解析pkcs7签名失败", e);
        }
    }

    public Certificate[] getCertificates() {
        return certificates;
    }

    public byte[] getContent() {
        return content;
    }
}
