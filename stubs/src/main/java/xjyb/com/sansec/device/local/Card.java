// Stand-in for the Sansec crypto card (a device). Its callers ask it for SM1 only, an algorithm with no public
// definition, so each call answers with the card's status "not supported" (GM/T 0018 SDR_NOTSUPPORT).
// Replies are a 4-byte big-endian status followed by the data.
package xjyb.com.sansec.device.local;

import java.nio.ByteBuffer;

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
}
