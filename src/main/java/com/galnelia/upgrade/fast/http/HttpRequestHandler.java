package com.galnelia.upgrade.fast.http;

import android.os.Handler;
import android.os.Message;

/**
 * Callbacks run on the looper of the thread that created this handler, as in
 * com.galnelia.net.NetHandler.
 */
public class HttpRequestHandler extends Handler {

	private OnHttpRequestListener listener = null;

	public HttpRequestHandler(OnHttpRequestListener listener) {

		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {

		if (listener == null)
			return;

		// Codes are HttpRequestThread.MSG_HTTP_*. Unknown codes are ignored.
		switch (msg.what) {
			case HttpRequestThread.MSG_HTTP_SUCCESS:
				listener.onSuccess((HttpResponse) msg.obj);
				break;
			case HttpRequestThread.MSG_HTTP_PROGRESS:
				listener.onProgress((HttpResponse) msg.obj);
				break;
			case HttpRequestThread.MSG_HTTP_FAILED:
				listener.onFailed((HttpResponse) msg.obj);
				break;
			case HttpRequestThread.MSG_HTTP_COMPLETE:
				listener.onComplete();
				break;
		}
	}
}
