/*
 * Type conversions; so far only the current time of day as a count of seconds.
 */
package com.galnelia.utils;

import java.util.Calendar;

/**
 * 类型转换
 *
 */
public class MyConvertor {

	/**
	 * Seconds since midnight, so always below 86400.
	 */
	public static int nowTimeToInt() {

		// Uses the device's default time zone. At 01:02:03 this gives 3600 + 120 + 3 = 3723.
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60
				+ c.get(Calendar.SECOND);
	}
}
