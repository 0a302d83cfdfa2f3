/*
 * Runs a background HTTP POST that sends a UserInfo to the server's user-edit endpoint.
 * UserActivityPwd fills in userid, password and newPassword, then starts the thread. Results come
 * back through the OnHttpRequestListener set on the inherited HttpRequestThread.
 */
package com.galnelia.knife.user;

import com.galnelia.api.APIValidateInfo;
import com.galnelia.knife.App;
import com.galnelia.knife.settings.SettingsNetwork;
import com.galnelia.upgrade.fast.http.HttpRequestThread;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Http请求线程,修改用户信息
 */
public class ChangPwdThread extends HttpRequestThread {

	private UserInfo info = null;

	public ChangPwdThread(UserInfo info) {
		super(App.getAppContext());
		this.info = info;
	}

	@Override
	public void run(){
		super.run();
		// The host and port are read from SettingsNetwork each time run executes, so a changed
		// server setting applies to the next request.
		String url = "http://%s:%s/HdtyKnifeService/TY01User/Edit";
		try {
			Map<String, String> args = new HashMap<String, String>();
			args.put("validate", MyJson.toJson(new APIValidateInfo("","")));
			// The whole UserInfo goes out as JSON, including the deviceId and qybm that the
			// UserInfo constructor sets.
			args.put("params", MyJson.toJson(info));
			post(String.format(url, SettingsNetwork.getUploadIp(), SettingsNetwork.getUploadPort()), args);
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.exception(e);
		}
	}
}
