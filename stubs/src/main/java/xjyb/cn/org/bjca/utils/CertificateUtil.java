// Stand-in for the vendor's certificate utility: basic information of a DER certificate by type number
// (31: the key algorithm, "RSA" or "ECC").
package xjyb.cn.org.bjca.utils;

import xjyb.cn.org.bjca.framework.SuperUtil;
import xjyb.org.bjca.asn1.ASN1Sequence;
import xjyb.org.bjca.asn1.DERObjectIdentifier;
import xjyb.org.bjca.asn1.pkcs.PKCSObjectIdentifiers;
import xjyb.org.bjca.asn1.x509.X509CertificateStructure;
import xjyb.org.bjca.asn1.x9.X9ObjectIdentifiers;
import xjyb.org.bjca.jce.fastparser.DerUtil;

public class CertificateUtil extends SuperUtil {

	public CertificateUtil(String appName) {
		super(appName);
	}

	/** @return the item, null for an unknown type or a certificate that cannot be read */
	public String BJC_GetBasicCertInfo(byte[] cert, long type) {
		try {
			X509CertificateStructure strc = new X509CertificateStructure((ASN1Sequence) DerUtil.getDerObject(cert));
			if (type == 31) {
				DERObjectIdentifier alg = strc.getSubjectPublicKeyInfo().getAlgorithmId().getObjectId();
				return alg.equals(PKCSObjectIdentifiers.rsaEncryption) ? "RSA"
						: alg.equals(X9ObjectIdentifiers.id_ecPublicKey) ? "ECC" : alg.getId();
			}
		} catch (RuntimeException e) {
			errorlog("Exception in reading the certificate", e);
		}
		return null;
	}
}
