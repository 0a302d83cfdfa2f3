package com.galnelia.knife.util;

import android.content.Context;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.galnelia.knife.App;
import com.galnelia.knife.settings.Settings;

/**
 * 设备标识
 */
public class MyDeviceUtil {

	/**
	 * XAM版本为激活手机号码，其他为IMEI（取不到时为ANDROID_ID）
	 */
	public static String getDeviceId(Context context) {
		if (App.VERSION_NAME.equals(App.VERSION_XAM)) {
			return Settings.getActivePhone();
		}
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
			// Without READ_PHONE_STATE, or from Android 10 on, the IMEI is not given out.
		}
		if (deviceId == null || deviceId.length() <= 0) {
			deviceId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		}
		return deviceId == null ? "" : deviceId;
	}

	/**
	 * 手机号码格式：1开头的11位数字
	 */
	public static boolean isMobilePhone(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
