/*
 * Writes logcat entries at info and error level under one fixed tag.
 */
package com.galnelia.utils;

import android.util.Log;

/**
 * 开发调试日志（logcat），不写入用户可见的操作日志
 *
 */
public class MyLog {

	private static final String TAG = "MyLog";

	public static void info(String msg) {

		// String.valueOf turns a null message into "null", so a null message still logs.
		Log.i(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {

		Log.e(TAG, String.valueOf(msg));
	}

	public static void exception(Throwable e) {

		// Logs the throwable's toString along with its stack trace.
		Log.e(TAG, String.valueOf(e), e);
	}
}
