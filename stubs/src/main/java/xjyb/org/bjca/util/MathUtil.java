// Stand-in for the vendor's number helper: reads the 4-byte big-endian status word that card calls return first.
package xjyb.org.bjca.util;

public class MathUtil {

	public static int byte2int(byte[] b, int offset) {
		return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16) | ((b[offset + 2] & 0xff) << 8)
				| (b[offset + 3] & 0xff);
	}
}
