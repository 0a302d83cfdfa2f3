/*
 * Makes Environment.getExternalStorageState always report MEDIA_MOUNTED, so app code that checks
 * the storage state before using files there goes ahead.
 */
package com.galnelia.knife;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's device has its external storage mounted, as a phone has: App.PATH_ROOT, the databases and the photos
 * live there (Robolectric reports it removed by default). Set for every test in robolectric.properties.
 */
@Implements(Environment.class)
public class MountedStorageShadow extends ShadowEnvironment {

	@Implementation
	protected static String getExternalStorageState() {
		return Environment.MEDIA_MOUNTED;
	}
}
