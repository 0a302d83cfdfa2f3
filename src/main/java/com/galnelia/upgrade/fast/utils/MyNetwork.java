/*
 * Network state for the upgrade code: connect delegates to NetUtils, and isWiFi reads the active
 * network from the system ConnectivityManager.
 */
package com.galnelia.upgrade.fast.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnelia.net.NetUtils;

/**
 * 网络状态
 *
 */
public class MyNetwork {

	/**
	 * See NetUtils.connect: 0 connected, -1 no network, -2 timed out.
	 */
	public static int connect(Context context, int timeout) throws InterruptedException {

		return NetUtils.connect(context, timeout);
	}

	public static boolean isWiFi(Context context) {

		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Guards against a missing service; getActiveNetworkInfo itself gives null when no network
		// is up.
		NetworkInfo netInfo = connMgr == null ? null : connMgr.getActiveNetworkInfo();
		// A null netInfo yields false, as does an active mobile or other non-Wi-Fi network.
		return netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
