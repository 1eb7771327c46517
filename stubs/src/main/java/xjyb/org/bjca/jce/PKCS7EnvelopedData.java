// Stand-in for the vendor's PKCS#7 EnvelopedData: one recipient, its RSA key (PKCS#1 v1.5) wrapping a 3DES-CBC content
// key, with BouncyCastle's ASN.1 and the JCE. encode, header and decode are the assembly that CNEnvelopedData (SM2, SM4)
// shares.
package xjyb.org.bjca.jce;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;

import xjyb.org.bjca.jce.exception.P11ConnectException;
import xjyb.org.bjca.jce.interfaces.P11Interface;

public class PKCS7EnvelopedData {

	private static final String ENVELOPED_DATA = "1.2.840.113549.1.7.3";

	private static final String DES_EDE3_CBC = "1.2.840.113549.3.7";

	private static final SecureRandom RANDOM = new SecureRandom();

	/** @param alg "3DES", the only content cipher */
	public byte[] encrypt(byte[] data, byte[] cert, String alg, String provider, PublicKey publicKey)
			throws GeneralSecurityException, IOException {
		byte[] key = KeyGenerator.getInstance("DESede").generateKey().getEncoded();
		byte[] iv = new byte[8];
		RANDOM.nextBytes(iv);
		return encode(ENVELOPED_DATA, PKCS7SignedData.DATA, cert, PKCS7SignedData.RSA, rsa(Cipher.ENCRYPT_MODE, publicKey, key),
				DES_EDE3_CBC, iv, des3(Cipher.ENCRYPT_MODE, provider, key, iv, data));
	}

	/** the envelope of a content of the given length that the caller encrypts with key and iv: all but that cipher text */
	public byte[] encrypt(long length, byte[] cert, String alg, String provider, PublicKey publicKey, byte[] key, byte[] iv)
			throws GeneralSecurityException, IOException {
		return header(ENVELOPED_DATA, PKCS7SignedData.DATA, cert, PKCS7SignedData.RSA,
				rsa(Cipher.ENCRYPT_MODE, publicKey, key), DES_EDE3_CBC, iv, (length / 8 + 1) * 8);
	}

	public byte[] decrypt(byte[] envelope, X509Certificate cert, PrivateKey privateKey)
			throws GeneralSecurityException, IOException {
		byte[][] parts = decode(envelope, cert.getSerialNumber());
		return des3(Cipher.DECRYPT_MODE, "BC", rsa(Cipher.DECRYPT_MODE, privateKey, parts[0]), parts[1], parts[2]);
	}

	/** decrypts with the key of the caller's PKCS#11 token */
	public byte[] decrypt(byte[] envelope, X509Certificate cert, P11Interface p11, String keyType, String container)
			throws GeneralSecurityException, IOException, P11ConnectException {
		byte[][] parts = decode(envelope, cert.getSerialNumber());
		return des3(Cipher.DECRYPT_MODE, "BC", p11.priKeyDecryptByRsa(container, Integer.parseInt(keyType), parts[0]),
				parts[1], parts[2]);
	}

	private static byte[] rsa(int mode, Key key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		return cipher.doFinal(data);
	}

	private static byte[] des3(int mode, String provider, byte[] key, byte[] iv, byte[] data)
			throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", provider);
		cipher.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	/** a ContentInfo of EnvelopedData for the certificate's holder: the key wrapped for them, the content encrypted */
	static byte[] encode(String envelopedOid, String dataOid, byte[] cert, String keyAlgOid, byte[] encryptedKey,
			String contentAlgOid, byte[] iv, byte[] encrypted) throws IOException {
		RecipientInfo recipient = new RecipientInfo(new KeyTransRecipientInfo(
				new RecipientIdentifier(new IssuerAndSerialNumber(Certificate.getInstance(cert))),
				new AlgorithmIdentifier(new ASN1ObjectIdentifier(keyAlgOid)), new DEROctetString(encryptedKey)));
		EncryptedContentInfo content = new EncryptedContentInfo(new ASN1ObjectIdentifier(dataOid),
				new AlgorithmIdentifier(new ASN1ObjectIdentifier(contentAlgOid), new DEROctetString(iv)),
				new DEROctetString(encrypted));
		return new ContentInfo(new ASN1ObjectIdentifier(envelopedOid),
				new EnvelopedData(null, new DERSet(recipient), content, (ASN1Set) null)).getEncoded(ASN1Encoding.DER);
	}

	/** encode without the cipher text of the given length, which comes last */
	static byte[] header(String envelopedOid, String dataOid, byte[] cert, String keyAlgOid, byte[] encryptedKey,
			String contentAlgOid, byte[] iv, long length) throws IOException {
		byte[] whole = encode(envelopedOid, dataOid, cert, keyAlgOid, encryptedKey, contentAlgOid, iv, new byte[(int) length]);
		return Arrays.copyOf(whole, whole.length - (int) length);
	}

	/** @return the content key wrapped for the recipient of that serial number, the iv and the cipher text */
	static byte[][] decode(byte[] envelope, BigInteger serialNumber) {
		EnvelopedData envelopedData = EnvelopedData.getInstance(ContentInfo.getInstance(envelope).getContent());
		for (ASN1Encodable r : envelopedData.getRecipientInfos()) {
			KeyTransRecipientInfo recipient = KeyTransRecipientInfo.getInstance(RecipientInfo.getInstance(r).getInfo());
			if (IssuerAndSerialNumber.getInstance(recipient.getRecipientIdentifier().getId()).getSerialNumber().getValue()
					.equals(serialNumber)) {
				EncryptedContentInfo content = envelopedData.getEncryptedContentInfo();
				return new byte[][] { recipient.getEncryptedKey().getOctets(),
						ASN1OctetString.getInstance(content.getContentEncryptionAlgorithm().getParameters()).getOctets(),
						content.getEncryptedContent().getOctets() };
			}
		}
		throw new IllegalArgumentException("the certificate " + serialNumber + " is no recipient of the envelope");
	}
}
