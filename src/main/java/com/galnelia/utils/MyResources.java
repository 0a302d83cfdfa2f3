/*
 * Access to assets and string resources; asset copying is delegated to FileUtils.
 */
package com.galnelia.utils;

import android.content.Context;

import com.galnelia.knife.util.FileUtils;

import java.io.IOException;

/**
 * 应用资源
 *
 */
public class MyResources {

	/**
	 * Copies the asset file into outDir under its own name; see FileUtils.copyAssets.
	 */
	public static boolean copyAssets(Context context, String assetName, String outDir)
			throws IOException {

		return FileUtils.copyAssets(context, assetName, outDir);
	}

	public static String getStrings(Context context, int resId) {

		// An unknown resId throws Resources.NotFoundException.
		return context.getResources().getString(resId);
	}
}
