/*
 * Background HTTP request to the configured server's company-detail endpoint for this device's
 * registration. Instead of user data, it sends the device id encrypted with MyDes as the params
 * value, and the validate value is built the same way as in LoginThread.
 */
package com.galnelia.knife.net;

import com.galnelia.api.APIValidateInfo;
import com.galnelia.knife.App;
import com.galnelia.knife.settings.SettingsNetwork;
import com.galnelia.knife.util.HttpRequestThread;
import com.galnelia.knife.util.MyDeviceUtil;
import com.galnelia.utils.MyDes;
import com.galnelia.utils.MyJson;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @Description 请求服务器获取系统注册信息的线程
 * 
 */
public class RegisterThread extends HttpRequestThread {

	public RegisterThread() {
		super(App.getAppContext());
	}

	@Override
	public void run() {
		super.run();
		String url = "http://%s:%s/HdtyKnifeService/TY01Company/GetDetail";
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("validate", MyJson.toJson(new APIValidateInfo("", "")));
			// 用设备号加密后作为参数
			String encrypted = MyDes.encrypt(MyDeviceUtil.getDeviceId(App.getAppContext()), "CHANGEME");
			params.put("params", encrypted);
			post(String.format(url, SettingsNetwork.getUploadIp(), SettingsNetwork.getUploadPort()), params);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}
}
