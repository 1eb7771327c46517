// Stand-in for the vendor's PKCS#7 SignedData (it replaces BouncyCastle 1.45's class of the same name, left out of the
// relocated jar): assembles a SignedData around an RSA signature made elsewhere (SHA1 or SHA256), and reads and
// verifies one, with BouncyCastle. encode is the assembly that CNPKCS7SignedData (GM/T 0010 SM2) and PdfPKCS7 share.
package xjyb.org.bjca.jce;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.DLTaggedObject;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import xjyb.org.bjca.crypto.digests.SHA1Digest;
import xjyb.org.bjca.crypto.digests.SHA256Digest;
import xjyb.org.bjca.crypto.params.RSAKeyParameters;
import xjyb.org.bjca.crypto.signers.BJCASigner;
import xjyb.org.bjca.util.GetP7InfoUtil;

public class PKCS7SignedData {

	public static final String SIGNED_DATA = "1.2.840.113549.1.7.2";

	public static final String DATA = "1.2.840.113549.1.7.1";

	public static final String RSA = "1.2.840.113549.1.1.1";

	private static final String SHA1 = "1.3.14.3.2.26";

	private static final String SHA256 = "2.16.840.1.101.3.4.2.1";

	private Certificate[] certs;

	private String digestOid;

	private byte[][] info;

	private MessageDigest digest;

	public PKCS7SignedData() {
	}

	/** @param hashAlg "SHA1" or "SHA256" */
	public PKCS7SignedData(Certificate[] certs, CRL[] crls, String hashAlg, String provider) {
		this.certs = certs;
		digestOid = "SHA256".equals(hashAlg) ? SHA256 : SHA1;
	}

	/** reads a SignedData; its attached content, if any, is the first input of verify */
	public PKCS7SignedData(byte[] p7) throws IOException, NoSuchAlgorithmException {
		info = GetP7InfoUtil.getAttributeSignValueAndCert(p7);
		digestOid = GetP7InfoUtil.getDigestAlgorithm(p7);
		digest = MessageDigest.getInstance(digestOid);
		if (info[4] != null) {
			digest.update(info[4]);
		}
	}

	public byte[] getEncoded(byte[] signature, byte[] content) throws IOException, CertificateEncodingException {
		return getEncoded(signature, content, null);
	}

	/** @param attributes the signed attributes, [0] IMPLICIT, in the order the signature covers them */
	public byte[] getEncoded(byte[] signature, byte[] content, xjyb.org.bjca.asn1.DERTaggedObject attributes)
			throws IOException, CertificateEncodingException {
		byte[][] der = new byte[certs.length][];
		for (int i = 0; i < der.length; i++) {
			der[i] = certs[i].getEncoded();
		}
		return encode(SIGNED_DATA, DATA, digestOid, RSA, der, signature, content,
				attributes == null ? null : attributes.getEncoded());
	}

	/**
	 * A ContentInfo of SignedData with one signer, the first certificate's, whose signature was made elsewhere.
	 * @param content the attached content, or null
	 * @param attributes the DER of the signed attributes' [0] element, or null
	 */
	public static byte[] encode(String signedDataOid, String dataOid, String digestOid, String encryptionOid,
			byte[][] certs, byte[] signature, byte[] content, byte[] attributes) throws IOException {
		ASN1Sequence tbs = ASN1Sequence.getInstance(ASN1Sequence.getInstance(certs[0]).getObjectAt(0));
		int v = tbs.getObjectAt(0) instanceof ASN1TaggedObject ? 1 : 0; // [0] version
		AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestOid));
		ASN1EncodableVector signer = new ASN1EncodableVector();
		signer.add(new ASN1Integer(1));
		signer.add(new DLSequence(new ASN1Encodable[] { tbs.getObjectAt(v + 2), tbs.getObjectAt(v) }));
		signer.add(digestAlg);
		if (attributes != null) {
			signer.add(ASN1Primitive.fromByteArray(attributes));
		}
		signer.add(new AlgorithmIdentifier(new ASN1ObjectIdentifier(encryptionOid)));
		signer.add(new DEROctetString(signature));
		ASN1EncodableVector certSet = new ASN1EncodableVector();
		for (byte[] cert : certs) {
			certSet.add(ASN1Primitive.fromByteArray(cert));
		}
		ASN1EncodableVector data = new ASN1EncodableVector();
		data.add(new ASN1ObjectIdentifier(dataOid));
		if (content != null) {
			data.add(new DERTaggedObject(0, new DEROctetString(content)));
		}
		DLSequence signedData = new DLSequence(new ASN1Encodable[] { new ASN1Integer(1), new DLSet(digestAlg),
				new DLSequence(data), new DLTaggedObject(false, 0, new DLSet(certSet)), new DLSet(new DLSequence(signer)) });
		return new DLSequence(new ASN1Encodable[] { new ASN1ObjectIdentifier(signedDataOid),
				new DLTaggedObject(true, 0, signedData) }).getEncoded();
	}

	public void update(byte[] data, int offset, int length) {
		digest.update(data, offset, length);
	}

	/** @return whether the signature covers the data given to update (through the messageDigest attribute if any) */
	public boolean verify() throws CertificateException, NoSuchAlgorithmException {
		byte[] hash = digest.digest();
		if (info[2] != null) {
			if (!Arrays.equals(hash, info[3])) {
				return false;
			}
			hash = MessageDigest.getInstance(digestOid).digest(info[2]);
		}
		RSAPublicKey key = (RSAPublicKey) getSigningCertificate().getPublicKey();
		BJCASigner signer = new BJCASigner(SHA256.equals(digestOid) ? new SHA256Digest() : new SHA1Digest());
		signer.init(false, new RSAKeyParameters(false, key.getModulus(), key.getPublicExponent()));
		signer.update(hash, 0, hash.length);
		return signer.verifySignature(info[1]);
	}

	public byte[] getSignValue() {
		return info[1];
	}

	public byte[] getContentData() {
		return info[4];
	}

	public X509Certificate getSigningCertificate() throws CertificateException {
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(info[0]));
	}
}
