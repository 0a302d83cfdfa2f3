/*
 * Checks connectivity before a request. It returns RET_OK at once when the active network is
 * connected. It returns RET_NONET when there is no connectivity service or no active network.
 * Otherwise it polls until the network connects or the timeout, given in seconds, runs out.
 */
package com.galnelia.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 *
 * 网络连接测试类
 * 
 * 该类用于网络连接测试，在进行数据请求前检测网络状态
 *
 */
public class NetUtils {

	public static final int RET_OK = 0;
	public static final int RET_NONET = -1;
	public static final int RET_TIMEOUT = -2;
	public static final int RET_ERROR = -9;

	public static int connect(Context context, int timeout)
			throws InterruptedException {

		int result = RET_NONET;

		// 判断网络连接
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connMgr == null)
			return result;

		NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
		if (netInfo == null)
			return result;

		if (netInfo.isConnected()) {
			result = RET_OK;
		} else {
			try {
				int timein = 0;
				int timeout_time = timeout * 1000;
				// Example: timeout 20 gives 20000 ms. timein grows by 500 before each sleep, and
				// the loop exits once timein passes 20000, which is after 41 sleeps (about 20.5
				// s), giving RET_TIMEOUT.
				while (true) {
					netInfo = connMgr.getActiveNetworkInfo();
					if (netInfo != null && netInfo.isConnected()) {
						if (netInfo.isConnected())
							break;
					}
					timein += INTERVAL;
					Thread.sleep(INTERVAL);
					if (timein > timeout_time)
						break;
				}

				// 判断是否网络超时
				if (timein <= timeout_time)
					result = RET_OK;
				else
					result = RET_TIMEOUT;

			} catch (InterruptedException e) {
				e.printStackTrace();
				throw e;
			}
		}
		return result;
	}

	// 睡眠间隔
	private final static int INTERVAL = 500;
}
