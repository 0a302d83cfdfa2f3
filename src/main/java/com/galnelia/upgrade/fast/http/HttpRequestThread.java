package com.galnelia.upgrade.fast.http;

import android.content.Context;

/**
 * HTTP请求线程
 * 
 * The same class as com.galnelia.knife.util.HttpRequestThread, which holds the whole logic
 * (get, post, download, network check, callbacks); this is its name in the library.
 *
 */
public class HttpRequestThread extends com.galnelia.knife.util.HttpRequestThread {

	public HttpRequestThread(Context context) {

		super(context);
	}
}
