package cn.org.bjca.gaia.assemb.generator;

import cn.org.bjca.gaia.asn1.ASN1EncodableVector;
import cn.org.bjca.gaia.asn1.ASN1Encoding;
import cn.org.bjca.gaia.asn1.ASN1Integer;
import cn.org.bjca.gaia.asn1.ASN1ObjectIdentifier;
import cn.org.bjca.gaia.asn1.ASN1Set;
import cn.org.bjca.gaia.asn1.DERNull;
import cn.org.bjca.gaia.asn1.DEROctetString;
import cn.org.bjca.gaia.asn1.DERSet;
import cn.org.bjca.gaia.asn1.pkcs.ContentInfo;
import cn.org.bjca.gaia.asn1.pkcs.IssuerAndSerialNumber;
import cn.org.bjca.gaia.asn1.pkcs.SignedData;
import cn.org.bjca.gaia.asn1.pkcs.SignerInfo;
import cn.org.bjca.gaia.asn1.x509.AlgorithmIdentifier;
import cn.org.bjca.gaia.asn1.x509.Certificate;
import cn.org.bjca.gaia.asn1.x509.CertificateList;
import cn.org.bjca.gaia.assemb.constant.AlgConstant;
import cn.org.bjca.gaia.assemb.exception.PkiException;
import cn.org.bjca.gaia.assemb.param.AlgPolicy;

/**
 * Stand-in for the vendor's PKCS#7 generator: a ContentInfo holding a SignedData (version 1) with
 * one SignerInfo (issuer and serial of the first certificate, digest algorithm, optional
 * authenticated attributes, signature algorithm, signature). SM2 uses the GM/T 0010 content types
 * and the SM3 / SM2 signature identifiers; RSA the PKCS#7 ones with rsaEncryption.
 */
public class Pkcs7Generator {

    private static final ASN1ObjectIdentifier SM2_SIGN = new ASN1ObjectIdentifier("1.2.156.10197.1.301.1");

    /** content null = detached */
    public byte[] getEncoded(AlgPolicy signPolicy, Certificate[] certs, CertificateList[] crls, byte[] signValue,
                             byte[] content) throws PkiException {
        return encode(signPolicy, certs, crls, signValue, content, null);
    }

    public byte[] getAttributeEncoded(AlgPolicy signPolicy, Certificate[] certs, CertificateList[] crls,
                                      byte[] signValue, ASN1EncodableVector attributes) throws PkiException {
        return encode(signPolicy, certs, crls, signValue, null, new DERSet(attributes));
    }

    private byte[] encode(AlgPolicy signPolicy, Certificate[] certs, CertificateList[] crls, byte[] signValue,
                          byte[] content, ASN1Set attributes) throws PkiException {
        String signAlg = signPolicy.getPolicyType();
        try {
            String hashAlg = AlgConstant.convertSignAlgToHashAlg(signAlg);
            boolean sm2 = "SM3".equals(hashAlg);
            AlgorithmIdentifier digestAlg = sm2 ? new AlgorithmIdentifier(AlgConstant.convertAlgNameToOid(hashAlg))
                    : new AlgorithmIdentifier(AlgConstant.convertAlgNameToOid(hashAlg), DERNull.INSTANCE);
            AlgorithmIdentifier encAlg = sm2 ? new AlgorithmIdentifier(SM2_SIGN)
                    : new AlgorithmIdentifier(AlgConstant.convertAlgNameToOid("RSA"), DERNull.INSTANCE);
            IssuerAndSerialNumber signer = new IssuerAndSerialNumber(certs[0].getIssuer(),
                    certs[0].getSerialNumber().getValue());
            SignerInfo signerInfo = new SignerInfo(new ASN1Integer(1), signer, digestAlg, attributes, encAlg,
                    new DEROctetString(signValue), null);
            ContentInfo encapContent = new ContentInfo(AlgConstant.convertAlgToPkcs7DataOid(signAlg),
                    content == null ? null : new DEROctetString(content));
            SignedData signedData = new SignedData(new ASN1Integer(1), new DERSet(digestAlg), encapContent,
                    new DERSet(certs), crls == null ? null : new DERSet(crls), new DERSet(signerInfo));
            return new ContentInfo(AlgConstant.convertAlgToSignedDataOid(signAlg), signedData)
                    .getEncoded(ASN1Encoding.DER);
        } catch (PkiException e) {
            throw e;
        } catch (Exception e) {
            throw new PkiException("11008001", "pkcs7签名失败 ", e);
        }
    }
}
