/*
 * Builds the Intent that opens the camera screen with the output path attached.
 */
package com.galnelia.utils;

import android.content.Intent;

import com.galnelia.knife.CameraActivity;

/**
 * 拍照
 *
 */
public class MyCamera {

	/**
	 * Starts the app's CameraActivity, which saves the photo at path (its "src" extra).
	 */
	public static Intent getIntent(String path) {

		Intent intent = new Intent();
		// The package and class are fixed, so the intent is explicit and resolves only where that
		// package is installed.
		intent.setClassName("com.galnelia.knife", CameraActivity.class.getName());
		intent.putExtra("src", path);
		return intent;
	}
}
