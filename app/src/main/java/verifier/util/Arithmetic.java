/*
 * Base64 decoding helpers built on the JDK MIME decoder, which skips line breaks and other
 * characters outside the Base64 alphabet, so wrapped input decodes as one block. decodeForGBK then
 * reads the decoded bytes as GBK text.
 */
package verifier.util;

import java.nio.charset.Charset;

public class Arithmetic {
    /**
     * Base64 解码
     */
    public static byte[] decodeForByte(String base64) {
        return java.util.Base64.getMimeDecoder().decode(base64);
    }

    /**
     * Base64 解码为GBK文本
     */
    public static String decodeForGBK(String base64) {
        return new String(decodeForByte(base64), Charset.forName("GBK"));
    }
}
