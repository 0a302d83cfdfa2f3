/*
 * Builds the connection details for the SOAP web service from the stored login and network
 * settings, and checks whether the device has an active network. Each call reads the settings
 * again, so changed settings apply to the next call.
 */
package com.galnelia.knife.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnelia.knife.App;
import com.galnelia.knife.settings.SettingsLogin;
import com.galnelia.knife.settings.SettingsNetwork;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络工具类
 */

public class NetworkUtils {

    public static final String NAME_SPACE = "GalneLia.Phone.Explosive.WebService";

    /**
     * Returns a new map on each call. Company id and device number come from the saved login,
     * device id from the app context, and installType is always "3".
     */
    public static Map<String, String> getSoapHeaderArgs() {

        Map<String, String> headerArgs = new HashMap<String, String>();
        headerArgs.put("companyId", SettingsLogin.getCompanyId());
        headerArgs.put("deviceId", MyDeviceUtil.getDeviceId(App.getAppContext()));
        headerArgs.put("deviceNum", SettingsLogin.getDeviceNum());
        headerArgs.put("installType", "3");

        return headerArgs;
    }

    public static int getNetTimeout() {

        return SettingsNetwork.getNetTimeout();
    }

    public static String getWebServiceUrl() {

        // Host and port come from the network settings each time, so the URL follows any change to
        // them.
        return String.format("http://%s:%s/ExplosiveService.asmx", SettingsNetwork.getUploadIp() , SettingsNetwork.getUploadPort());
    }

    /**
     * 检查网络是否可用
     */
    public static boolean isNetAvaliable(Context context) {
        // A null context yields false. getActiveNetworkInfo returns null when no network is
        // active, which also yields false.
        boolean flag = false;
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = manager.getActiveNetworkInfo(); //判断网络连接状态
            if (networkInfo != null && networkInfo.isAvailable()) {
                flag = true;
            }
        }
        return flag;
    }

}
