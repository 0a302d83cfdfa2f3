/*
 * Validates Chinese resident ID numbers and widens 15-digit ones to 18 digits. Both check and
 * toCardId18 compute the final character with checkCode, a weighted digit sum taken mod 11.
 */
package com.galnelia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 居民身份证号码（GB 11643）
 * 
 * 18位：17位数字加校验码（数字或X）；15位：全数字，出生年份省略“19”。
 *
 */
public class MyIDCard {

	public enum CheckLevel {
		HIG
	}

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * A 15-digit number in the 18-digit form: "19" before the year, and the check code after.
	 */
	public static String toCardId18(String id15) {

		// Expects exactly 15 digits; shorter text throws, and other lengths give a wrong or
		// throwing checkCode.
		String id17 = id15.substring(0, 6) + "19" + id15.substring(6);
		return id17 + checkCode(id17);
	}

	public static boolean check(String id, CheckLevel level) {

		if (id == null)
			return false;
		// Trimming and upper-casing let a lowercase x check digit pass.
		String s = id.trim().toUpperCase(Locale.ENGLISH);
		String birth;
		// The birth date sits at characters 6-11 (yyMMdd) in the 15-digit form and 6-13 (yyyyMMdd)
		// in the 18-digit form.
		if (s.matches("\\d{15}"))
			birth = "19" + s.substring(6, 12);
		else if (s.matches("\\d{17}[0-9X]"))
			birth = s.substring(6, 14);
		else
			return false;

		if (!isDate(birth))
			return false;
		// A 15-digit number has no check code, so a valid date is enough.
		if (s.length() == 15)
			return true;
		return checkCode(s.substring(0, 17)) == s.charAt(17);
	}

	private static char checkCode(String id17) {

		int sum = 0;
		// Expects 17 digit characters, each weighted by the WEIGHTS entry at its position.
		for (int i = 0; i < 17; i++)
			sum += (id17.charAt(i) - '0') * WEIGHTS[i];
		// The remainder indexes CHECK_CODES: 0 gives '1', 1 gives '0', 2 gives 'X' and 10 gives
		// '2'.
		return CHECK_CODES.charAt(sum % 11);
	}

	private static boolean isDate(String yyyyMMdd) {

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
		// Non-lenient parsing rejects dates such as month 13 or day 30 of February instead of
		// rolling them over.
		format.setLenient(false);
		try {
			format.parse(yyyyMMdd);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
