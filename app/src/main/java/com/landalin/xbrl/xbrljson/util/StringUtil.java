/*
 * Treats null, empty and whitespace-only strings as blank. trim() removes leading and trailing
 * characters up to U+0020.
 */
package com.landalin.xbrl.xbrljson.util;

public class StringUtil {

	public static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}
}
