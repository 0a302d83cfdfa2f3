/*
 * Checks whether a named SharedPreferences file exists on disk.
 */
package com.galnelia.utils;

import android.content.Context;

import java.io.File;

/**
 * SharedPreferences辅助
 *
 */
public class MyPreferences {

	/**
	 * True once the named preferences file has been written (its shared_prefs xml exists).
	 */
	public static boolean isExist(Context context, String name) {

		// Android keeps each preferences file as dataDir/shared_prefs/name.xml, and this path
		// follows that layout.
		File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
		return new File(dir, name + ".xml").exists();
	}
}
