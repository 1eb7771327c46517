/*
 * Encodes bytes with the JDK basic encoder and returns the ASCII output as a byte array, with
 * padding and no line breaks.
 */
package verifier.util;

public class Base64 {
    /**
     * Base64 编码（不换行）
     */
    public static byte[] encodeBase64(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
