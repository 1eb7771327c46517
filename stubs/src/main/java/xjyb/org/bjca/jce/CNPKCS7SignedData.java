// Stand-in for the vendor's GM/T 0010 SM2 SignedData: assembled around an SM2 signature made elsewhere (SM3 digest
// 1.2.156.10197.1.401, SM2 signature 1.2.156.10197.1.301.1, content types 1.2.156.10197.6.1.4.2.2 / .2.1), as
// PKCS7SignedData assembles, and read with BouncyCastle. The form for the JIT toolkit (getEncoded4Jit) carries PKCS#7's
// content types instead (unsure: the code only shows that the JIT verifier reads it whatever its content type).
package xjyb.org.bjca.jce;

import java.io.IOException;
import java.security.cert.CRL;

import xjyb.org.bjca.asn1.DERTaggedObject;
import xjyb.org.bjca.asn1.x509.X509CertificateStructure;
import xjyb.org.bjca.jce.fastparser.DerUtil;
import xjyb.org.bjca.util.GetP7InfoUtil;

public class CNPKCS7SignedData {

	private static final String SIGNED_DATA = "1.2.156.10197.6.1.4.2.2";

	private static final String DATA = "1.2.156.10197.6.1.4.2.1";

	private static final String SM3 = "1.2.156.10197.1.401";

	private static final String SM2 = "1.2.156.10197.1.301.1";

	private X509CertificateStructure[] certs;

	private byte[][] info;

	/** @param hashAlg "SM3" */
	public CNPKCS7SignedData(X509CertificateStructure[] certs, CRL[] crls, String hashAlg, String provider) {
		this.certs = certs;
	}

	/** for getEncoded4Jit */
	public CNPKCS7SignedData(X509CertificateStructure[] certs, CRL[] crls, String hashAlg, String provider, String jit) {
		this(certs, crls, hashAlg, provider);
	}

	public CNPKCS7SignedData(byte[] p7) throws IOException {
		info = GetP7InfoUtil.getAttributeSignValueAndCert(p7);
	}

	public byte[] getEncoded(byte[] signature, byte[] content) throws IOException {
		return encode(SIGNED_DATA, DATA, signature, content, null);
	}

	/** @param attributes the signed attributes, [0] IMPLICIT, in the order the signature covers them */
	public byte[] getEncoded(byte[] signature, byte[] content, DERTaggedObject attributes) throws IOException {
		return encode(SIGNED_DATA, DATA, signature, content, attributes.getEncoded());
	}

	public byte[] getEncoded4Jit(byte[] signature, byte[] content) throws IOException {
		return encode(PKCS7SignedData.SIGNED_DATA, PKCS7SignedData.DATA, signature, content, null);
	}

	private byte[] encode(String signedDataOid, String dataOid, byte[] signature, byte[] content, byte[] attributes)
			throws IOException {
		byte[][] der = new byte[certs.length][];
		for (int i = 0; i < der.length; i++) {
			der[i] = certs[i].getEncoded();
		}
		return PKCS7SignedData.encode(signedDataOid, dataOid, SM3, SM2, der, signature, content, attributes);
	}

	public X509CertificateStructure getSigningCertificate() {
		return X509CertificateStructure.getInstance(DerUtil.getDerObject(info[0]));
	}

	public byte[] getSignValue() {
		return info[1];
	}

	/** @return the content attached to a SignedData, null if detached */
	public byte[] getPlainFromP7SignatureInfo(byte[] p7) throws IOException {
		return GetP7InfoUtil.getAttributeSignValueAndCert(p7)[4];
	}
}
