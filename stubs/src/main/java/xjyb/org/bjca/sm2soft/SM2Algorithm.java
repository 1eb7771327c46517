// Stand-in for the vendor's software SM2 library: SM2 keys, SM3 (with the signer's Z value), SM2 signatures over a
// given hash and SM2 encryption (GM/T 0003, curve sm2p256v1, on BouncyCastle), and its RSA "external sign".
package xjyb.org.bjca.sm2soft;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.SecureRandom;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.sec.ECPrivateKey;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

import xjyb.org.bjca.crypto.digests.SHA1Digest;
import xjyb.org.bjca.crypto.digests.SHA256Digest;
import xjyb.org.bjca.crypto.signers.BJCASigner;
import xjyb.org.bjca.crypto.util.PrivateKeyFactory;
import xjyb.org.bjca.jce.valuebean.DeviceKeyPair;

public class SM2Algorithm {

	/** the default signer ID of GM/T 0009 */
	public static final byte[] DEFAULT_ID = "1234567812345678".getBytes();

	private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");

	private static final BigInteger N = SM2.getN();

	private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), N);

	private static final SM2Algorithm INSTANCE = new SM2Algorithm();

	private final SecureRandom random = new SecureRandom();

	public static SM2Algorithm getInstance() {
		return INSTANCE;
	}

	/**
	 * RSA PKCS#1 v1.5 signature of a hash.
	 * @param hashFlag 1 SHA1, 2 SHA256
	 * @param rsaKey the private key, PKCS#8 DER
	 * @return 4-byte big-endian status (0 = done) and the signature
	 */
	public byte[] externalSign(int hashFlag, byte[] hash, byte[] rsaKey) {
		try {
			BJCASigner signer = new BJCASigner(hashFlag == 2 ? new SHA256Digest() : new SHA1Digest());
			signer.init(true, PrivateKeyFactory.createKey(rsaKey));
			signer.update(hash, 0, hash.length);
			byte[] sig = signer.generateSignature();
			return ByteBuffer.allocate(4 + sig.length).putInt(0).put(sig).array();
		} catch (Exception e) {
			return ByteBuffer.allocate(4).putInt(0x01000001).array(); // unknown error
		}
	}

	public DeviceKeyPair genKeyPair() {
		BigInteger d = BigIntegers.createRandomInRange(BigInteger.ONE, N.subtract(BigInteger.valueOf(2)), random);
		ECPoint p = SM2.getG().multiply(d).normalize();
		DeviceKeyPair keyPair = new DeviceKeyPair();
		keyPair.setPrivateKey(BigIntegers.asUnsignedByteArray(32, d));
		keyPair.setPublicKey(Arrays.concatenate(p.getAffineXCoord().getEncoded(), p.getAffineYCoord().getEncoded()));
		return keyPair;
	}

	/** SM3 of the data; given a public key (X||Y) and an ID, SM3 of Z || data */
	public byte[] sm3(byte[] data, byte[] publicKey, byte[] id) {
		SM3Digest sm3 = new SM3Digest();
		if (publicKey != null && id != null) {
			byte[] z = sm3(Arrays.concatenate(new byte[] { (byte) (id.length >> 5), (byte) (id.length << 3) }, id,
					Arrays.concatenate(SM2.getCurve().getA().getEncoded(), SM2.getCurve().getB().getEncoded(),
							SM2.getG().getAffineXCoord().getEncoded(), SM2.getG().getAffineYCoord().getEncoded()),
					publicKey), null, null);
			sm3.update(z, 0, z.length);
		}
		sm3.update(data, 0, data.length);
		byte[] out = new byte[32];
		sm3.doFinal(out, 0);
		return out;
	}

	/**
	 * SM2 signature of a hash e.
	 * @param privateKey d (32 bytes), or the PKCS#8 form of KeyPairUtil.createPrivateKey_sm2
	 * @return DER SEQUENCE {r, s}
	 */
	public byte[] sign(byte[] e, byte[] privateKey) throws IOException {
		BigInteger d = d(privateKey);
		BigInteger ev = new BigInteger(1, e);
		BigInteger k, r, s;
		do {
			k = BigIntegers.createRandomInRange(BigInteger.ONE, N.subtract(BigInteger.ONE), random);
			r = ev.add(SM2.getG().multiply(k).normalize().getAffineXCoord().toBigInteger()).mod(N);
			s = d.add(BigInteger.ONE).modInverse(N).multiply(k.subtract(r.multiply(d))).mod(N);
		} while (r.signum() == 0 || r.add(k).equals(N) || s.signum() == 0);
		return StandardDSAEncoding.INSTANCE.encode(N, r, s);
	}

	/** checks an SM2 signature (DER SEQUENCE {r, s}) of a hash e with a public key X||Y */
	public boolean verify(byte[] e, byte[] publicKey, byte[] signature) {
		try {
			BigInteger[] rs = StandardDSAEncoding.INSTANCE.decode(N, signature);
			BigInteger t = rs[0].add(rs[1]).mod(N);
			ECPoint q = SM2.getCurve().decodePoint(Arrays.prepend(publicKey, (byte) 4));
			ECPoint p = ECAlgorithms.sumOfTwoMultiplies(SM2.getG(), rs[1], q, t).normalize();
			return t.signum() != 0
					&& new BigInteger(1, e).add(p.getAffineXCoord().toBigInteger()).mod(N).equals(rs[0]);
		} catch (RuntimeException | IOException ex) {
			return false;
		}
	}

	/**
	 * SM2 encryption to a public key X||Y.
	 * @return the GM/T 0009 DER form SEQUENCE {x, y, C3 (the SM3 hash), C2 (the cipher text)}
	 */
	public byte[] encrypt(byte[] publicKey, byte[] data) throws IOException, InvalidCipherTextException {
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(true, new ParametersWithRandom(
				new ECPublicKeyParameters(SM2.getCurve().decodePoint(Arrays.prepend(publicKey, (byte) 4)), DOMAIN), random));
		byte[] c = engine.processBlock(data, 0, data.length); // 04 || x || y || C3 || C2
		return new DERSequence(new ASN1Encodable[] { new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 1, 33))),
				new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 33, 65))),
				new DEROctetString(Arrays.copyOfRange(c, 65, 97)), new DEROctetString(Arrays.copyOfRange(c, 97, c.length)) })
				.getEncoded();
	}

	/** decrypts the DER form of encrypt with the private key (as for sign) */
	public byte[] decrypt(byte[] privateKey, byte[] cipher) throws IOException, InvalidCipherTextException {
		ASN1Sequence s = ASN1Sequence.getInstance(cipher);
		byte[] c = Arrays.concatenate(new byte[] { 4 },
				BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(s.getObjectAt(0)).getPositiveValue()),
				BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(s.getObjectAt(1)).getPositiveValue()),
				Arrays.concatenate(ASN1OctetString.getInstance(s.getObjectAt(2)).getOctets(),
						ASN1OctetString.getInstance(s.getObjectAt(3)).getOctets()));
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(false, new ECPrivateKeyParameters(d(privateKey), DOMAIN));
		return engine.processBlock(c, 0, c.length);
	}

	/** d of a private key: d itself (32 bytes) or the PKCS#8 form of KeyPairUtil.createPrivateKey_sm2 */
	private static BigInteger d(byte[] privateKey) throws IOException {
		return privateKey.length == 32 ? new BigInteger(1, privateKey)
				: ECPrivateKey.getInstance(PrivateKeyInfo.getInstance(privateKey).parsePrivateKey()).getKey();
	}
}
