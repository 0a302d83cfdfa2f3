/*
 * Shows toasts in three preset forms that share one helper. Toasts need a thread with a Looper,
 * usually the main thread.
 */
package com.galnelia.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示消息
 * 
 * cs：居中短时，cl：居中长时，bs：底部短时
 *
 */
public class MyToast {

	public static void cs(Context context, String msg) {

		show(context, msg, Toast.LENGTH_SHORT, true);
	}

	public static void cl(Context context, String msg) {

		show(context, msg, Toast.LENGTH_LONG, true);
	}

	public static void bs(Context context, String msg) {

		show(context, msg, Toast.LENGTH_SHORT, false);
	}

	private static void show(Context context, String msg, int duration, boolean center) {

		Toast toast = Toast.makeText(context, msg, duration);
		// Only the centred forms move the toast; bs keeps the system's default bottom position.
		if (center)
			toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
