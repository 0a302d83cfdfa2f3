/*
 * Current date and time as strings in the short or long form, plus conversion between those forms.
 * Every "now" method builds its pattern and formats through the private helper.
 */
package com.galnelia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间
 * 
 * 短格式为纯数字（yyyyMMdd[HHmm[ss]]），长格式带分隔符（yyyy-MM-dd[ HH:mm[:ss]]）。
 *
 */
public class MyDateTime {

	/**
	 * yyyyMMddHHmmss with time, else yyyyMMdd.
	 */
	public static String getNowShort(boolean withTime) {

		return now(withTime ? "yyyyMMddHHmmss" : "yyyyMMdd");
	}

	/**
	 * yyyy-MM-dd HH:mm, the form the time picker writes.
	 */
	public static String getNowLong() {

		return now("yyyy-MM-dd HH:mm");
	}

	/**
	 * yyyy-MM-dd HH:mm:ss with time, else yyyy-MM-dd.
	 */
	public static String getNowLong(boolean withTime) {

		return now(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
	}

	/**
	 * Drops the separators: "2024-01-02 03:04" gives "202401020304".
	 */
	public static String toShort(String longTime) {

		// Null gives "". Every non-digit character is removed, so other text loses its letters as
		// well.
		return longTime == null ? "" : longTime.replaceAll("[^0-9]", "");
	}

	/**
	 * The inverse of toShort for 8, 12 or 14 digits; any other text comes back as it is.
	 */
	public static String toLong(String shortTime) {

		if (shortTime == null)
			return "";
		// The text is trimmed first, so text that does not match comes back trimmed.
		String s = shortTime.trim();
		if (!s.matches("\\d{8}|\\d{12}|\\d{14}"))
			return s;

		StringBuilder sb = new StringBuilder();
		// Digits 0-3, 4-5 and 6-7 become yyyy-MM-dd.
		sb.append(s, 0, 4).append('-').append(s, 4, 6).append('-').append(s, 6, 8);
		// With 12 or 14 digits, digits 8-9 and 10-11 add " HH:mm". With 14 digits, 12-13 add
		// ":ss".
		if (s.length() >= 12)
			sb.append(' ').append(s, 8, 10).append(':').append(s, 10, 12);
		if (s.length() == 14)
			sb.append(':').append(s, 12, 14);
		return sb.toString();
	}

	private static String now(String pattern) {

		// A new SimpleDateFormat is made on every call because the class is not thread-safe.
		// Locale.ENGLISH keeps the digits ASCII whatever the device locale.
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
	}
}
