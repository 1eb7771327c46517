/*
 * Formats a Date as yyyy-MM-dd HH:mm:ss in the JVM default time zone.
 */
package com.evrofen.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    /**
     * 按本地时区格式化为 yyyy-MM-dd HH:mm:ss
     */
    public static String ZoneSimpleFormat(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
