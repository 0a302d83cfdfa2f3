/*
 * Handler that turns the message codes posted by SoapRequestThread into calls on an
 * OnRequestListener. The calls run on the thread whose Looper the handler was bound to. For the
 * three result codes msg.obj is cast to NetResponse, and MSG_COMPLETE carries no payload.
 */
package com.galnelia.net;

import android.os.Handler;
import android.os.Message;

import com.galnelia.net.soap.SoapRequestThread;

public class NetHandler extends Handler {

	private OnRequestListener listener = null;

	public NetHandler(OnRequestListener listener) {

		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {

		// Codes other than the four constants are ignored, and a null listener drops every
		// message.
		switch (msg.what) {
			case SoapRequestThread.MSG_SUCCESS:
				success(msg.obj);
				break;
			case SoapRequestThread.MSG_PROGRESS:
				progress(msg.obj);
				break;
			case SoapRequestThread.MSG_FAILED:
				failed(msg.obj);
				break;
			case SoapRequestThread.MSG_COMPLETE:
				complete();
				break;
		}
	}

	private void success(Object res) {

		if (listener != null)
			listener.onSuccess((NetResponse) res);
	}

	private void progress(Object res) {

		if (listener != null)
			listener.onProgress((NetResponse) res);
	}

	private void failed(Object res) {

		if (listener != null)
			listener.onFailed((NetResponse) res);
	}

	private void complete() {

		if (listener != null)
			listener.onComplete();
	}
}
