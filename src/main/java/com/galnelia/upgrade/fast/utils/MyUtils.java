/*
 * Dialog helper for the upgrade code that builds and shows a two-button alert in one call.
 */
package com.galnelia.upgrade.fast.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 界面辅助（升级库）
 *
 */
public class MyUtils {

	/**
	 * A dialog that only its two buttons close.
	 */
	public static void confirmDialog(Context context, String title, String message,
			String okText, String cancelText, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {

		// Either listener may be null; an AlertDialog button closes the dialog after its listener,
		// so a null one just closes it.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener)
				.setCancelable(false).show();
	}
}
