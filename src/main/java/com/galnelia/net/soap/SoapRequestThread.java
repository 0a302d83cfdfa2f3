/*
 * Runs SOAP calls through SoapUtils after a NetUtils connectivity check and reports the outcome as
 * Handler messages, so an OnRequestListener receives them on the handler's thread.
 * setOnRequestListener must be called first, from a thread with a Looper, because it creates the
 * NetHandler; until then every message is dropped. Each callMethod overload blocks the calling
 * thread and always ends by sending MSG_COMPLETE. The timeout, in seconds, drives both the
 * connectivity wait and the HTTP transport.
 */
package com.galnelia.net.soap;

import android.content.Context;

import com.galnelia.net.NetHandler;
import com.galnelia.net.NetResponse;
import com.galnelia.net.NetUtils;
import com.galnelia.net.OnRequestListener;

import java.util.List;
import java.util.Map;

/**
 *
 * 继承结果回传服务以进行网络请求的类
 * 
 * 该类是进行网络请求的封装，结果将由设定好的接口实例化对象返回，本类有请求执行、
 * 消息发送和返回错误处理三项主要工作，执行结果通过{@link android.os.Handler}对象返回到主线程中，
 * 以防线程错误导致屏幕渲染卡死
 *
 */
public class SoapRequestThread extends Thread {

	public final static int MSG_SUCCESS = 0;
	public final static int MSG_PROGRESS = 1;
	public final static int MSG_FAILED = 2;
	public final static int MSG_COMPLETE = 3;

	/**
	 * Seconds. The constructor overwrites this default, NetUtils waits this long, and SoapUtils
	 * converts it to milliseconds.
	 */
	protected int timeout = 20;
	protected SoapUtils mySoap = null;
	protected NetHandler myHandler = null;
	protected OnRequestListener listener = null;

	public SoapRequestThread(String nameSpace,
			Map<String, String> headerArgs, int timeout) {

		this.timeout = timeout;
		mySoap = new SoapUtils(nameSpace, headerArgs, timeout);
	}

	public void setOnRequestListener(OnRequestListener listener) {

		this.listener = listener;
		// new Handler() binds to the Looper of the calling thread, so that thread is where
		// listener callbacks run. Calling this again replaces both the listener and the handler.
		this.myHandler = new NetHandler(this.listener);
	}

	/**
	 * 执行单次请求
	 * 
	 * 将对结果的处理挂接到回调服务里面，执行结果有3种：
	 * 1.如果连接中断，会返回没有网络的状态字【errorCode】
	 * 2.如果请求时候出现服务器错误，则返回操作失败的状态字【errorCode】
	 * 3.以上情况之外则会返回请求结果，可自行解析结果字符串
	 * 另外，本方法为同步请求，可以使用Thread对象进行异步请求
	 * 
	 * @param context 调用方法时的上下文
	 * @param url 请求URL
	 * @param methodName 接口方法名
	 */
	public void callMethod(Context context, String url, String methodName) {

		try {
			int netRet = NetUtils.connect(context, timeout);
			// Any status other than RET_OK ends the call with a failure message. The return still
			// passes through finally, so MSG_COMPLETE follows.
			if (netRet != NetUtils.RET_OK) {
				if (netRet == NetUtils.RET_NONET)
					sendMessage(MSG_FAILED,
							new NetResponse(netRet, "请打开网络连接"));
				else if (netRet == NetUtils.RET_TIMEOUT)
					sendMessage(MSG_FAILED,
							new NetResponse(netRet, "网络连接超时，请重新连接"));
				else
					sendMessage(MSG_FAILED, new NetResponse(netRet,
							"网络连接失败，请检查网络设置"));
				return;
			}

			// With null arguments SoapUtils sends the method without parameters.
			String res = mySoap.request(url, methodName, null);
			if (res != null)
				sendMessage(MSG_SUCCESS, new NetResponse(0, "", res));
			else
				sendMessage(MSG_FAILED, new NetResponse(NetUtils.RET_ERROR, "操作失败，请重试"));

		} catch (Exception x) {

			// An interrupted connectivity wait and any SoapUtils exception land here, and after
			// that only the failure and complete messages are sent.
			x.printStackTrace();
			// Both branches use RET_ERROR. Only the user-facing text differs.
			if (x.getMessage() != null && !x.getMessage().equals(""))
				sendMessage(MSG_FAILED, new NetResponse(NetUtils.RET_ERROR, "网络连接失败"));
			else
				sendMessage(MSG_FAILED, new NetResponse(NetUtils.RET_ERROR, "无法连接到远程服务器"));

		} finally {
			sendMessage(MSG_COMPLETE);
		}
	}

	/**
	 * 执行单次请求
	 * 
	 * 将对结果的处理挂接到回调服务里面，执行结果有3种：
	 * 1.如果连接中断，会返回没有网络的状态字【errorCode】
	 * 2.如果请求时候出现服务器错误，则返回操作失败的状态字【errorCode】
	 * 3.以上情况之外则会返回请求结果，可自行解析结果字符串
	 * 另外，本方法为同步请求，可以使用Thread对象进行异步请求
	 * 
	 * @param context 调用方法时的上下文
	 * @param url 请求URL
	 * @param methodName 接口方法名
	 * @param args 参数列表
	 */
	public void callMethod(Context context, String url, String methodName,
			Map<String, String> args) {

		try {
			int netRet = NetUtils.connect(context, timeout);
			if (netRet != NetUtils.RET_OK) {
				if (netRet == NetUtils.RET_NONET)
					sendMessage(MSG_FAILED,
							new NetResponse(netRet, "请打开网络连接"));
				else if (netRet == NetUtils.RET_TIMEOUT)
					sendMessage(MSG_FAILED,
							new NetResponse(netRet, "网络连接超时，请重新连接"));
				else
					sendMessage(MSG_FAILED, new NetResponse(netRet,
							"网络连接失败，请检查网络设置"));
				return;
			}

			// A null or empty map sends no parameters, the same as the overload without arguments.
			String res = mySoap.request(url, methodName, args);
			if (res != null)
				sendMessage(MSG_SUCCESS, new NetResponse(0, "", res));
			else
				sendMessage(MSG_FAILED, new NetResponse(NetUtils.RET_ERROR, "操作失败，请重试"));

		} catch (Exception x) {

			x.printStackTrace();
			if (x.getMessage() != null && !x.getMessage().equals(""))
				sendMessage(MSG_FAILED, new NetResponse(NetUtils.RET_ERROR, "网络连接失败"));
			else
				sendMessage(MSG_FAILED, new NetResponse(NetUtils.RET_ERROR, "无法连接到远程服务器"));

		} finally {
			sendMessage(MSG_COMPLETE);
		}
	}

	/**
	 * 执行连续请求
	 * 
	 * 将对结果的处理挂接到回调服务里面，执行结果有三种：
	 * 1.如果连接中断，会返回没有网络的状态字【errorCode】
	 * 2.如果请求时候出现服务器错误，则返回操作失败的状态字【errorCode】
	 * 3.以上情况之外则会返回请求结果，和错误代码，可自行解析结果字符串
	 * 连续请求涉及到多个接口调用，每个接口调用完成后都会触发Progress事件
	 * 另外，本方法为同步请求，可以使用Thread对象进行异步请求
	 * 
	 * @param context 调用方法时的上下文
	 * @param url 请求URL
	 * @param methodName 接口方法名
	 * @param args 参数列表
	 */
	public void callMethod(Context context, String url, String methodName,
			List<Map<String, String>> args) {

		try {
			int netRet = NetUtils.connect(context, timeout);
			if (netRet != NetUtils.RET_OK) {
				if (netRet == NetUtils.RET_NONET)
					sendMessage(MSG_FAILED,
							new NetResponse(netRet, "请打开网络连接"));
				else if (netRet == NetUtils.RET_TIMEOUT)
					sendMessage(MSG_FAILED,
							new NetResponse(netRet, "网络连接超时，请重新连接"));
				else
					sendMessage(MSG_FAILED, new NetResponse(netRet,
							"网络连接失败，请检查网络设置"));
				return;
			}

			// Starts empty, so an empty list sends no progress messages and a success with an
			// empty result.
			String res = "";
			// Requests run one at a time in list order. An exception partway through skips the
			// remaining maps and the final success, but the progress messages already posted stay
			// in the queue.
			for (Map<String, String> map : args) {

				res = mySoap.request(url, methodName, map);
				// A null result does not stop the loop; it is reported as progress with RET_ERROR. The
				// "callback" value tags the progress in errorInfo, and the key is still sent as a
				// SOAP parameter.
				if (res != null)
					if (map.containsKey("callback"))
						sendMessage(MSG_PROGRESS, new NetResponse(0, map
								.get("callback"), res));
					else
						sendMessage(MSG_PROGRESS, new NetResponse(0, "", res));
				else
					sendMessage(MSG_PROGRESS, new NetResponse(NetUtils.RET_ERROR, "操作失败，请重试"));
			}

			// The success message carries only the last request's result, which is null if that
			// request returned null.
			sendMessage(MSG_SUCCESS, new NetResponse(0, "", res));

		} catch (Exception x) {

			x.printStackTrace();
			if (x.getMessage() != null && !x.getMessage().equals(""))
				sendMessage(MSG_FAILED, new NetResponse(NetUtils.RET_ERROR, "网络连接失败"));
			else
				sendMessage(MSG_FAILED, new NetResponse(NetUtils.RET_ERROR, "无法连接到远程服务器"));

		} finally {
			sendMessage(MSG_COMPLETE);
		}
	}

	/**
	 * 处理方法Run
	 */
	@Override
	public void run() {

		// The constructor passes no Runnable, so Thread.run does nothing and start() makes no
		// request unless a subclass overrides this. callMethod has to be called directly.
		super.run();
	}

	/**
	 * These protected wrappers give subclasses the same message path that callMethod uses.
	 */
	protected void success(NetResponse res) {

		sendMessage(MSG_SUCCESS, res);
	}

	protected void progress(NetResponse res) {

		sendMessage(MSG_PROGRESS, res);
	}

	protected void failed(NetResponse res) {

		sendMessage(MSG_FAILED, res);
	}

	protected void complete() {

		sendMessage(MSG_COMPLETE);
	}

	private void sendMessage(int what) {

		sendMessage(what, null);
	}

	private void sendMessage(int what, NetResponse res) {

		// sendToTarget only queues the message, so callbacks run later on the handler's thread, in
		// the order sent. With no handler the message is dropped.
		if (this.myHandler != null)
			this.myHandler.obtainMessage(what, res).sendToTarget();
	}
}
