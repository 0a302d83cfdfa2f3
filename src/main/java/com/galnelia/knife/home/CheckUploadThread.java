/*
 * Sends one check request to the upload server before a sale upload runs. The request carries the
 * DES-encrypted device id in params and an empty APIValidateInfo as JSON in validate. Host and
 * port are read from SettingsNetwork at run time, and HomeFragment.checkUpload listens for the
 * reply.
 */
package com.galnelia.knife.home;

import com.galnelia.api.APIValidateInfo;
import com.galnelia.knife.App;
import com.galnelia.knife.settings.SettingsNetwork;
import com.galnelia.knife.util.MyDeviceUtil;
import com.galnelia.upgrade.fast.http.HttpRequestThread;
import com.galnelia.utils.MyDes;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyLog;

import java.util.HashMap;
import java.util.Map;

public class CheckUploadThread extends HttpRequestThread
{
	public CheckUploadThread()
	{
		super(App.getAppContext());
	}
	
	@Override
	public void run()
	{
		super.run();
		
		String url = "http://%s:%s/HdtyKnifeService/TY01Company/Check";
		
		try
		{
			APIValidateInfo validate = new APIValidateInfo("", "");
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("validate", MyJson.toJson(validate));
			params.put("params", MyDes.encrypt(MyDeviceUtil.getDeviceId(App.getAppContext()), "CHANGEME"));
			
			post(String.format(url, SettingsNetwork.getUploadIp(), SettingsNetwork.getUploadPort()), params);
		}
		catch (Exception x)
		{
			x.printStackTrace();
			MyLog.exception(x);
		}
	}
}
