// Stand-in for the Java wrapper of the Sansec crypto card (a device), doing the same calls in software: SM2 and SM3
// through the software SM2Algorithm, SM4 with BouncyCastle, RSA with BJCASigner and the JDK. The model number chooses
// nothing here.
package xjyb.com.sansec.device.local;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.Arrays;

import xjyb.org.bjca.asn1.ASN1Set;
import xjyb.org.bjca.asn1.DERBitString;
import xjyb.org.bjca.asn1.DERObjectIdentifier;
import xjyb.org.bjca.asn1.pkcs.CertificationRequest;
import xjyb.org.bjca.asn1.pkcs.CertificationRequestInfo;
import xjyb.org.bjca.asn1.x509.AlgorithmIdentifier;
import xjyb.org.bjca.asn1.x509.SubjectPublicKeyInfo;
import xjyb.org.bjca.asn1.x509.X5094JitRSAEntryConverter;
import xjyb.org.bjca.asn1.x509.X509CertificateStructure;
import xjyb.org.bjca.asn1.x509.X509Name;
import xjyb.org.bjca.asn1.x9.X9ObjectIdentifiers;
import xjyb.org.bjca.crypto.CryptoException;
import xjyb.org.bjca.crypto.digests.SHA1Digest;
import xjyb.org.bjca.crypto.digests.SHA256Digest;
import xjyb.org.bjca.crypto.params.RSAPrivateCrtKeyParameters;
import xjyb.org.bjca.crypto.signers.BJCASigner;
import xjyb.org.bjca.jce.valuebean.DeviceKeyPair;
import xjyb.org.bjca.sm2soft.SM2Algorithm;
import xjyb.org.bjca.util.encoders.Base64;

public class WrapCard {

	private static final SecureRandom RANDOM = new SecureRandom();

	private final SM2Algorithm sm2 = SM2Algorithm.getInstance();

	public WrapCard() {
	}

	public WrapCard(int model) {
	}

	public byte[] genRandom(int len) {
		byte[] out = new byte[len];
		RANDOM.nextBytes(out);
		return out;
	}

	public DeviceKeyPair genSm2Keypair() {
		return sm2.genKeyPair();
	}

	/** SM2 signature (DER r, s) of a hash; the key is d (32 bytes) or the key DER of KeyPairUtil.createPrivateKey_sm2 */
	public byte[] sm2SignWithHashedData(byte[] hash, byte[] privateKey) throws IOException {
		return sm2.sign(hash, privateKey);
	}

	/** SM3 of the data; given a public key (X||Y) and an ID, SM3 of Z || data */
	public byte[] sm3(byte[] data, byte[] publicKey, byte[] id) {
		return sm2.sm3(data, publicKey, id);
	}

	/** checks an SM2 signature (DER r, s) of SM3(Z || data), Z from the certificate's public key and the default ID */
	public boolean vefiySM3WithSM2Sign(byte[] data, X509CertificateStructure cert, byte[] signature) {
		byte[] publicKey = publicKey(cert);
		return sm2.verify(sm2.sm3(data, publicKey, SM2Algorithm.DEFAULT_ID), publicKey, signature);
	}

	/** SM2 signature (DER r, s) of SM3(Z || data), Z from the certificate's public key and the default ID */
	public byte[] sm3WithSM2Sign(byte[] data, X509CertificateStructure cert, byte[] privateKey) throws IOException {
		return sm2.sign(sm2.sm3(data, publicKey(cert), SM2Algorithm.DEFAULT_ID), privateKey);
	}

	/** checks an SM2 signature (DER r, s) of a hash with the certificate's public key */
	public boolean vefiySm2SignWithHashedData(byte[] hash, X509CertificateStructure cert, byte[] signature) {
		return sm2.verify(hash, publicKey(cert), signature);
	}

	/** SM2 encryption to the certificate's public key, in the GM/T 0009 DER form */
	public byte[] sm2Encrypt(X509CertificateStructure cert, byte[] data) throws IOException, InvalidCipherTextException {
		return sm2.encrypt(publicKey(cert), data);
	}

	public byte[] sm2Decrypt(byte[] privateKey, byte[] cipher) throws IOException, InvalidCipherTextException {
		return sm2.decrypt(privateKey, cipher);
	}

	/** the SM2 public key X||Y of a certificate */
	private static byte[] publicKey(X509CertificateStructure cert) {
		byte[] point = cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
		return Arrays.copyOfRange(point, 1, point.length);
	}

	/** alg 0x1002: SM4; CBC with an iv, ECB without; pad: PKCS#5/#7 padding */
	public byte[] sm4Encrypt(int alg, boolean pad, byte[] key, byte[] iv, byte[] data) throws InvalidCipherTextException {
		return sm4(true, pad, key, iv, data);
	}

	public byte[] sm4Decrypt(int alg, boolean pad, byte[] key, byte[] iv, byte[] data) throws InvalidCipherTextException {
		return sm4(false, pad, key, iv, data);
	}

	private static byte[] sm4(boolean encrypt, boolean pad, byte[] key, byte[] iv, byte[] data)
			throws InvalidCipherTextException {
		BlockCipher engine = iv == null ? new SM4Engine() : new CBCBlockCipher(new SM4Engine());
		BufferedBlockCipher cipher = pad ? new PaddedBufferedBlockCipher(engine) : new BufferedBlockCipher(engine);
		cipher.init(encrypt, iv == null ? new KeyParameter(key) : new ParametersWithIV(new KeyParameter(key), iv));
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		int len = cipher.processBytes(data, 0, data.length, out, 0);
		len += cipher.doFinal(out, len);
		return Arrays.copyOf(out, len);
	}

	/** RSA PKCS#1 v1.5 signature of a SHA-1 (20 bytes) or SHA-256 (32 bytes) hash with the given key, else the PKCS#8 keyBytes */
	public byte[] externalSign(RSAPrivateCrtKeyParameters key, byte[] hash, byte[] keyBytes) throws CryptoException {
		if (key == null) {
			byte[] out = SM2Algorithm.getInstance().externalSign(hash.length == 32 ? 2 : 1, hash, keyBytes);
			if (out.length == 4) {
				throw new CryptoException("external sign failed");
			}
			return Arrays.copyOfRange(out, 4, out.length);
		}
		BJCASigner signer = new BJCASigner(hash.length == 32 ? new SHA256Digest() : new SHA1Digest());
		signer.init(true, key);
		signer.update(hash, 0, hash.length);
		return signer.generateSignature();
	}

	/** RSA PKCS#1 v1.5 decryption */
	public byte[] rsaExternalDecrypt(PrivateKey key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	/** SM2 PKCS#10 request (Base64), signed SM3withSM2 */
	public String p10GeneratorString_SM2(String dn, DeviceKeyPair keyPair) throws IOException {
		return p10(new X509Name(dn), null, keyPair);
	}

	/** as p10GeneratorString_SM2, the DN in the JIT order and encoding (as P10Util's RSA JIT request) */
	public String p10GeneratorString_SM2ForJit(String dn, DeviceKeyPair keyPair) throws IOException {
		return p10(new X509Name(true, dn, new X5094JitRSAEntryConverter()), null, keyPair);
	}

	/** as p10GeneratorString_SM2, with the given attributes */
	public String p10GeneratorString_SM2ForDZHT(String dn, ASN1Set attributes, DeviceKeyPair keyPair) throws IOException {
		return p10(new X509Name(dn), attributes, keyPair);
	}

	private String p10(X509Name subject, ASN1Set attributes, DeviceKeyPair keyPair) throws IOException {
		SubjectPublicKeyInfo key = new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
				new DERObjectIdentifier("1.2.156.10197.1.301")), Arrays.prepend(keyPair.getPublicKey(), (byte) 4));
		CertificationRequestInfo info = new CertificationRequestInfo(subject, key, attributes);
		byte[] hash = sm2.sm3(info.getDEREncoded(), keyPair.getPublicKey(), SM2Algorithm.DEFAULT_ID);
		CertificationRequest request = new CertificationRequest(info,
				new AlgorithmIdentifier(new DERObjectIdentifier("1.2.156.10197.1.501")),
				new DERBitString(sm2.sign(hash, keyPair.getPrivateKey())));
		return new String(Base64.encode(request.getDEREncoded()));
	}
}
