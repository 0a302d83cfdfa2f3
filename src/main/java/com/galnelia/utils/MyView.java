/*
 * Dialog, input and image helpers. setImageView decodes in two passes, first the bounds and then
 * the pixels at a power-of-two sample size, and then scales to the exact size.
 */
package com.galnelia.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

/**
 * 界面控件辅助
 *
 */
public class MyView {

	/**
	 * A spinner dialog, not shown yet; the caller sets the message and shows it.
	 */
	public static ProgressDialog getProgressDlg(Context context) {

		ProgressDialog dlg = new ProgressDialog(context);
		dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Back does not dismiss it, so the caller must dismiss it.
		dlg.setCancelable(false);
		return dlg;
	}

	/**
	 * Makes an input editable or read-only.
	 */
	public static void setViewEnabled(View view, boolean enabled) {

		view.setEnabled(enabled);
		// Also turns off focus, so a disabled input cannot take focus or bring up the keyboard.
		view.setFocusable(enabled);
		view.setFocusableInTouchMode(enabled);
	}

	/**
	 * Shows the image file at width by height. The file is decoded every time, because the same
	 * path is overwritten when a photo is taken again.
	 */
	public static void setImageView(ImageView imageView, String filePath, int width, int height) {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// Reads only the dimensions and allocates no pixels. A missing or unreadable file leaves
		// outWidth at -1, so the loop below does not run.
		BitmapFactory.decodeFile(filePath, opt);
		int sample = 1;
		// Doubles the sample while both halved sides still reach the target. For 4000x3000 to
		// 400x300, the sample goes 2, 4, 8 and stops at 8, so the decode is 500x375. width and
		// height must be positive.
		while (opt.outWidth / (sample * 2) >= width && opt.outHeight / (sample * 2) >= height)
			sample *= 2;
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sample;

		Bitmap bm = BitmapFactory.decodeFile(filePath, opt);
		// A failed decode leaves the view unchanged.
		if (bm != null)
			imageView.setImageBitmap(Bitmap.createScaledBitmap(bm, width, height, true));
	}
}
