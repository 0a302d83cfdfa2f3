/*
 * Shows modal alert dialogs that share a fixed title: a plain notice, a notice with its own button
 * and listener, and a two-button confirmation.
 */
package com.galnelia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 消息框
 *
 */
public class MyMsgBox {

	private static final String TITLE = "提示";

	public static void info(Context context, String msg) {

		// This dialog can be closed with Back or by touching outside, and no listener is called.
		new AlertDialog.Builder(context).setTitle(TITLE).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	/**
	 * Only the button closes it, and the listener gets BUTTON_POSITIVE.
	 */
	public static void info(Context context, String msg, String buttonText,
			DialogInterface.OnClickListener listener) {

		new AlertDialog.Builder(context).setTitle(TITLE).setMessage(msg)
				.setPositiveButton(buttonText, listener).setCancelable(false).show();
	}

	/**
	 * okText is the positive button (BUTTON_POSITIVE), cancelText the neutral one
	 * (BUTTON_NEUTRAL); both go to the same listener.
	 */
	public static void confirm(Context context, String msg, String cancelText, String okText,
			DialogInterface.OnClickListener listener) {

		new AlertDialog.Builder(context).setTitle(TITLE).setMessage(msg)
				.setNeutralButton(cancelText, listener)
				.setPositiveButton(okText, listener).show();
	}
}
