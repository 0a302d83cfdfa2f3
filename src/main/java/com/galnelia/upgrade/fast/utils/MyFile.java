/*
 * File helpers for the upgrade code. Downloads go to the public Download folder, and the existence
 * and directory checks pass straight to com.galnelia.utils.MyFile.
 */
package com.galnelia.upgrade.fast.utils;

import android.os.Environment;

/**
 * 文件操作（升级库）
 *
 */
public class MyFile {

	/**
	 * The public download folder on external storage, with a closing slash.
	 */
	public static String getDownloadPath() {

		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				.getPath() + "/";
	}

	public static boolean isExistFile(String path) {

		return com.galnelia.utils.MyFile.isExistFile(path);
	}

	public static boolean createDirectory(String dir) {

		return com.galnelia.utils.MyFile.createDirectory(dir);
	}
}
