/*
 * Reports where external storage is mounted.
 */
package com.galnelia.utils;

import android.os.Environment;

/**
 * 设备信息
 *
 */
public class MyDevice {

	/**
	 * The external storage root with a closing slash, or "" when it is not mounted.
	 */
	public static String getExStoragePath() {

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return Environment.getExternalStorageDirectory().getPath() + "/";
		// A caller that appends a file name to this "" gets a relative path.
		return "";
	}
}
