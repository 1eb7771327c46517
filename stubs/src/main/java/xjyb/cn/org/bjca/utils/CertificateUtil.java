// Stand-in for the vendor's certificate utility: a DER certificate as a structure or its public key, and its basic
// information by type number (11/12 validity dates "yyyy/MM/dd", 20/21 issuer/subject DN, 31 the key algorithm,
// "RSA" or "ECC").
package xjyb.cn.org.bjca.utils;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;

import xjyb.cn.org.bjca.exception.GetCertInfoException;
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
			if (type == 11 || type == 12) {
				return new SimpleDateFormat("yyyy/MM/dd")
						.format((type == 11 ? strc.getStartDate() : strc.getEndDate()).getDate());
			} else if (type == 20 || type == 21) {
				return (type == 20 ? strc.getIssuer() : strc.getSubject()).toString();
			} else if (type == 31) {
				DERObjectIdentifier alg = strc.getSubjectPublicKeyInfo().getAlgorithmId().getObjectId();
				return alg.equals(PKCSObjectIdentifiers.rsaEncryption) ? "RSA"
						: alg.equals(X9ObjectIdentifiers.id_ecPublicKey) ? "ECC" : alg.getId();
			}
		} catch (RuntimeException e) {
			errorlog("Exception in reading the certificate", e);
		}
		return null;
	}

	public X509CertificateStructure getX509CertStrc(byte[] cert) throws GetCertInfoException {
		try {
			return X509CertificateStructure.getInstance(DerUtil.getDerObject(cert));
		} catch (RuntimeException e) {
			throw new GetCertInfoException("not a certificate: " + e.getMessage());
		}
	}

	/** the public key (RSA, or SM2 as an EC key of the BouncyCastle provider) */
	public PublicKey getCertPublicKey(byte[] cert) throws GetCertInfoException {
		try {
			return CertificateFactory.getInstance("X.509", "BC").generateCertificate(new ByteArrayInputStream(cert))
					.getPublicKey();
		} catch (GeneralSecurityException e) {
			throw new GetCertInfoException("not a certificate: " + e.getMessage());
		}
	}
}
