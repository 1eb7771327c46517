/*
 * Checks and converts timestamps of the form `yyyy-MM-dd HH:mm:ss` followed by a time zone, read
 * as GMT. Each call builds its own formatters, so no formatter is shared between threads.
 */
package com.galleto.voucher.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GMT时间字符串工具类
 */
public class DatesUtil {
    private static final Logger log = LoggerFactory.getLogger(DatesUtil.class);

    /**
     * 验证是否为标准GMT时间字符串
     *
     * @param str  待验证时间
     * @return 提供的字符串是否为标准GMT
     */
    public static boolean isGMTString(String str) {
        SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssz");
        gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // `parse(String)` reads from the start and does not require the whole string to be
            // used, so text after a valid timestamp still gives true.
            gmtFormat.parse(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * GMT时间串转换为本地时间,并返回yyyy-MM-dd日期时间，不带时分秒
     * @param gmtString GMT时间串
     * @return 返回的时间，不带时分秒
     */
    public static Date convertGMTStringToDate(String gmtString) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssz");
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date date = inputFormat.parse(gmtString);
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting in the JVM default zone and parsing back gives local midnight of the
            // local calendar day: `23:30:00GMT`, read in a GMT+8 zone, becomes 00:00 of the next
            // day.
            return outputFormat.parse(outputFormat.format(date));
        } catch (Throwable e) {
            log.error("convertGMTStringToDate err={}", e.getMessage(), e);
            // Failures are wrapped in `Error`, so callers that catch only `Exception` will not
            // catch them.
            throw new Error(e);
        }
    }

}
