// Stand-in for the Sansec crypto card (a device). Its callers ask it for SM1, an algorithm with no public
// definition, so those calls answer with the card's status "not supported" (GM/T 0018 SDR_NOTSUPPORT); RSA signing
// with a given key is done in software by SM2Algorithm. Replies are a 4-byte big-endian status followed by the data.
package xjyb.com.sansec.device.local;

import java.nio.ByteBuffer;

import xjyb.org.bjca.sm2soft.SM2Algorithm;

public class Card {

	private static final int SDR_NOTSUPPORT = 0x01000002;

	private static final Card INSTANCE = new Card();

	public static Card getInstance() {
		return INSTANCE;
	}

	public byte[] encrypt(int alg, boolean pad, byte[] key, byte[] iv, byte[] data) {
		return ByteBuffer.allocate(4).putInt(SDR_NOTSUPPORT).array();
	}

	public byte[] decrypt(int alg, boolean pad, byte[] key, byte[] iv, byte[] data) {
		return ByteBuffer.allocate(4).putInt(SDR_NOTSUPPORT).array();
	}

	/** RSA PKCS#1 v1.5 signature of a hash (hashFlag 1 SHA1, 2 SHA256) with the PKCS#8 key given */
	public byte[] externalSign(int hashFlag, byte[] hash, byte[] key) {
		return SM2Algorithm.getInstance().externalSign(hashFlag, hash, key);
	}
}
