package cn.org.bjca.gaia.assemb.util;

import java.math.BigInteger;

/**
 * Stand-in for the vendor's byte array helper.
 */
public class ByteArrayUtil {

    /** Unsigned big-endian bytes to a non-negative integer. */
    public static BigInteger byteArray2BigInteger(byte[] data) {
        return new BigInteger(1, data);
    }
}
