/*
 * Background HTTP request that posts the entered credentials, as JSON, to the user-check endpoint
 * on the configured server.
 */
package com.galnelia.knife.login;

import com.galnelia.api.APIValidateInfo;
import com.galnelia.knife.App;
import com.galnelia.knife.settings.SettingsNetwork;
import com.galnelia.knife.user.UserInfo;
import com.galnelia.upgrade.fast.http.HttpRequestThread;
import com.galnelia.utils.MyJson;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * @Description 检测登陆信息的线程
 *
 */
public class LoginThread extends HttpRequestThread {

	private UserInfo info = null;

	public LoginThread(UserInfo info) {
		super(App.getAppContext());
		this.info = info;
	}

	@Override
	public void run() {
		super.run();
		// The two %s slots are filled with the upload IP and port when the thread runs, so a
		// settings change applies to the next login.
		String url = "http://%s:%s/HdtyKnifeService/TY01User/Check";
		try {
			Map<String, String> params = new HashMap<String, String>();
			// validate carries an APIValidateInfo built from two empty strings, and params carries
			// the whole UserInfo, password included.
			params.put("validate", MyJson.toJson(new APIValidateInfo("", "")));
			params.put("params", MyJson.toJson(info));
			post(String.format(url, SettingsNetwork.getUploadIp(), SettingsNetwork.getUploadPort()), params);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

}
