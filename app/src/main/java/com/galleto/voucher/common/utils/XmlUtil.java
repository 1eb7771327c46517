/*
 * Returns the text between the first <Voucher> and </Voucher> tags of a treasury voucher XML
 * string.
 */
package com.galleto.voucher.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmlUtil {

    private static final Pattern VOUCHER = Pattern.compile("<Voucher>(.*?)</Voucher>", Pattern.DOTALL);

    /**
     * 国库凭证 &lt;EVoucher&gt; 中 &lt;Voucher&gt; 的内容（GBK 报文的 base64 串）
     */
    public static String extractVoucher(String xml) {
        Matcher matcher = VOUCHER.matcher(xml);
        if (!matcher.find()) {
            throw new RuntimeException("国库凭证中没有<Voucher>元素");
        }
        // DOTALL with lazy .*? spans lines and stops at the first closing tag; all whitespace is
        // then removed so wrapped base64 decodes.
        return matcher.group(1).replaceAll("\\s", "");
    }
}
