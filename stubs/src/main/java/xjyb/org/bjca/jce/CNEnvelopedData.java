// Stand-in for the vendor's GM/T 0010 SM2 EnvelopedData: one recipient, its SM2 key (GM/T 0009 cipher) wrapping an
// SM4-CBC content key (1.2.156.10197.1.104, 16-byte iv), content types 1.2.156.10197.6.1.4.2.3 / .2.1, assembled as
// PKCS7EnvelopedData assembles; the SM2 and SM4 work as the crypto card stand-in does it. The form for the JIT toolkit
// (flag 1) carries PKCS#7's content types instead (unsure, as in CNPKCS7SignedData).
package xjyb.org.bjca.jce;

import java.security.SecureRandom;

import xjyb.com.sansec.device.local.WrapCard;
import xjyb.org.bjca.asn1.x509.X509CertificateStructure;
import xjyb.org.bjca.sm4soft.crypto.SM4Crypto;

public class CNEnvelopedData {

	private static final String ENVELOPED_DATA = "1.2.156.10197.6.1.4.2.3";

	private static final String DATA = "1.2.156.10197.6.1.4.2.1";

	private static final String SM2 = "1.2.156.10197.1.301.3";

	private static final String SM4_CBC = "1.2.156.10197.1.104";

	private static final SecureRandom RANDOM = new SecureRandom();

	private final WrapCard card = new WrapCard();

	private final SM4Crypto sm4 = new SM4Crypto();

	public byte[] encrypt(byte[] data, X509CertificateStructure cert) throws Exception {
		return encrypt(data, cert, 0);
	}

	/** @param jit 1 for the JIT form */
	public byte[] encrypt(byte[] data, X509CertificateStructure cert, int jit) throws Exception {
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		RANDOM.nextBytes(key);
		RANDOM.nextBytes(iv);
		return PKCS7EnvelopedData.encode(jit == 1 ? "1.2.840.113549.1.7.3" : ENVELOPED_DATA,
				jit == 1 ? PKCS7SignedData.DATA : DATA, cert.getEncoded(), SM2, card.sm2Encrypt(cert, key), SM4_CBC, iv,
				sm4.encrypt_pkcs5(2, key, iv, data));
	}

	/** the envelope of a content of the given length that the caller encrypts with key and iv: all but that cipher text */
	public byte[] encrypt(long length, X509CertificateStructure cert, byte[] key, byte[] iv) throws Exception {
		return PKCS7EnvelopedData.header(ENVELOPED_DATA, DATA, cert.getEncoded(), SM2, card.sm2Encrypt(cert, key), SM4_CBC,
				iv, (length / 16 + 1) * 16);
	}

	/** @param privateKey the recipient's SM2 key (d, or the form of KeyPairUtil.createPrivateKey_sm2) */
	public byte[] decrypt(byte[] envelope, byte[] privateKey, X509CertificateStructure cert) throws Exception {
		byte[][] parts = PKCS7EnvelopedData.decode(envelope, cert.getSerialNumber().getValue());
		return sm4.decrypt_pkcs5(2, card.sm2Decrypt(privateKey, parts[0]), parts[1], parts[2]);
	}

	/** @param jit 1 for the JIT form: read alike */
	public byte[] decrypt(byte[] envelope, byte[] privateKey, X509CertificateStructure cert, int jit) throws Exception {
		return decrypt(envelope, privateKey, cert);
	}
}
