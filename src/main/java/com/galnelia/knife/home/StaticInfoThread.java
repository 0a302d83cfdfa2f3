/*
 * Runs on a background thread and posts a request to the state endpoint on the configured upload
 * host and port. The request carries the company ID, the user name and a validation object built
 * from two empty strings and serialized to JSON.
 */
package com.galnelia.knife.home;

import com.galnelia.api.APIValidateInfo;
import com.galnelia.knife.App;
import com.galnelia.knife.settings.SettingsLogin;
import com.galnelia.knife.settings.SettingsNetwork;
import com.galnelia.knife.util.HttpRequestThread;
import com.galnelia.utils.MyJson;

import java.util.HashMap;
import java.util.Map;

/**
 * 读取企业状态
 */
public class StaticInfoThread extends HttpRequestThread
{
    public StaticInfoThread()
    {
        super(App.getAppContext());
    }

    @Override
    public void run()
    {
        super.run();
        // The two %s placeholders are filled with the upload IP and port by String.format below.
        String url = "http://%s:%s/HdtyKnifeService/TY01State/GetState";
        try
        {
            Map<String, String> params = new HashMap<String, String>();
            APIValidateInfo info = new APIValidateInfo("","");
            params.put("validate", MyJson.toJson(info));
            params.put("params", SettingsLogin.getCompanyId());
            params.put("params1", SettingsLogin.getUserName());
            post(String.format(url, SettingsNetwork.getUploadIp(), SettingsNetwork.getUploadPort()),
                    params);
        }
        catch (Exception x)
        {
            x.printStackTrace();
        }
    }
}
