/*
 * Background HTTP request that fetches the entries of one dictionary type; the response goes to
 * the listener set on the thread, which DownDicService installs before starting it.
 */
package com.galnelia.knife.dic;

import com.galnelia.api.APIValidateInfo;
import com.galnelia.knife.App;
import com.galnelia.knife.settings.SettingsNetwork;
import com.galnelia.upgrade.fast.http.HttpRequestThread;
import com.galnelia.utils.MyJson;

import java.util.HashMap;
import java.util.Map;

public class DicListThreadDown extends HttpRequestThread {
	/**
	 * 字典名称
	 */
	private String type;

	public DicListThreadDown(String type) {
		super(App.getAppContext());
		this.type = type;
	}

	@Override
	public void run() {
		super.run();
		// Host and port are read from the upload settings each time run executes, so a changed
		// setting applies to the next download.
		String url = "http://%s:%s/HdtyKnifeService/TDicDownload/GetList";
		try {
			Map<String, String> params = new HashMap<String, String>();
			APIValidateInfo validate = new APIValidateInfo("", "");
			params.put("validate", MyJson.toJson(validate));
			params.put("params", this.type);
			post(String.format(url,SettingsNetwork.getUploadIp(),
					SettingsNetwork.getUploadPort()), params);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}
}
