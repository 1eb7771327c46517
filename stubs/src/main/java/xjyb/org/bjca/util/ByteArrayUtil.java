// Stand-in for the vendor's byte array helper (the same big-endian reading as MathUtil).
package xjyb.org.bjca.util;

public class ByteArrayUtil {

	public static int getFirstIntFromByteArray(byte[] b, int offset) {
		return MathUtil.byte2int(b, offset);
	}

	/** the big-endian int of 4 bytes */
	public static int byteToInt(byte[] b) {
		return MathUtil.byte2int(b, 0);
	}
}
