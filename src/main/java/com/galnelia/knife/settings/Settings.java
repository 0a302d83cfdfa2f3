/*
 * Reads and writes application settings kept in Android SharedPreferences, and issues short
 * rolling IDs. initSettings writes a full set of defaults only when the settings file does not yet
 * exist. The OCR and activation-phone accessors call it first so their keys are present, while the
 * upload counters skip it and fall back to 0. GUIDs live in a separate preference file, seeded
 * once by initGuid and then incremented on each createGuid call. All writes use commit, which
 * blocks until the data is stored and reports success.
 */
package com.galnelia.knife.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnelia.knife.App;
import com.galnelia.utils.MyConvertor;
import com.galnelia.utils.MyPreferences;

import java.util.Locale;

public class Settings {
	public final static String SP_SETTINGS = "com.galnelia.knife_preferences";
	public final static String SP_GUID = "com.galnelia.knife_guid";

	/**
	 * 初始化应用程序配置项
	 * @return 是否初始化成功
	 */
	public static boolean initSettings() {
		Context context = App.getAppContext();
		if (!MyPreferences.isExist(context, SP_SETTINGS)) {
			SharedPreferences sp = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Port, timeout, day and count limits are stored as strings, so they must be read with
			// getString; SharedPreferences throws ClassCastException if getInt is used on them.
			editor.putString("upload_ip", "upload.example");
			editor.putString("upload_port", "9002");
			editor.putString("net_timeout", "20");
			editor.putBoolean("clean_data", false);
			editor.putString("max_data_days", "15");
			editor.putBoolean("clean_log", true);
			editor.putString("max_log_num", "2000");
			editor.putString("ocr_tel", "");
			editor.putString("ocr_sn", "");
			editor.putString("activePhone", "");
			// The two upload counters are stored as ints, matching the getInt and putInt calls in
			// their accessors below.
			editor.putInt("sale_upload_num", 0);
			editor.putInt("knife_upload_num", 0);
			return editor.commit();
		}
		// Existing settings are left untouched, so the defaults above only apply when the settings
		// file is absent.
		return true;
	}

	/**
	 * 获取刀具上传编号
	 * @return 刀具上传编号
	 */
	public static int getKnifeUploadNum() {
		Context context = App.getAppContext();
		SharedPreferences sp = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
		return sp.getInt("knife_upload_num", 0);
	}
	
	/**
	 * 设置刀具上传编号
	 * @param numNo 刀具上传编号
	 * @return 是否设置成功
	 */
	public static boolean setKnifeUploadNum(int numNo) {
		Context context = App.getAppContext();
		SharedPreferences sp = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("knife_upload_num", numNo);
		return editor.commit();
	}

	/**
	 * 获取交易记录上传编号
	 * @return 交易记录上传编号
	 */
	public static int getSaleUploadNum() {
		Context context = App.getAppContext();
		SharedPreferences sp = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
		return sp.getInt("sale_upload_num", 0);
	}
	
	/**
	 * 设置交易记录上传编号
	 * @param numNo 交易记录上传编号
	 * @return 是否设置成功
	 */
	public static boolean setSaleUploadNum(int numNo) {
		Context context = App.getAppContext();
		SharedPreferences sp = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("sale_upload_num", numNo);
		return editor.commit();
	}

	/**
	 * 设置OCR电话号码参数
	 * @param ocrTel OCR电话号码参数
	 * @return 是否设置成功
	 */
	public static boolean setOcrTel(String ocrTel) {
		// Defaults are ensured before writing so that this single key does not become the only
		// entry in a new file. Otherwise the file would then exist and initSettings would never
		// add the other defaults.
		initSettings();
		Context context = App.getAppContext();
		SharedPreferences sp = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ocr_tel", ocrTel);
		return editor.commit();
	}

	/**
	 * 获取OCR电话号码参数
	 * @return OCR电话号码参数
	 */
	public static String getOcrTel() {
		initSettings();
		Context context = App.getAppContext();
		SharedPreferences sp = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
		return sp.getString("ocr_tel", "");
	}

	/**
	 * 设置OCR设备编号参数
	 * @param ocrSN OCR设备编号参数
	 * @return 是否设置成功
	 */
	public static boolean setOcrSN(String ocrSN) {
		initSettings();
		Context context = App.getAppContext();
		SharedPreferences sp = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ocr_sn", ocrSN);
		return editor.commit();
	}

	/**
	 * 获取OCR设备编号参数
	 * @return OCR设备编号参数
	 */
	public static String getOcrSN() {
		initSettings();
		Context context = App.getAppContext();
		SharedPreferences sp = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
		return sp.getString("ocr_sn", "");
	}

	/**
	 * 生成GUID（五位数字，循环递增）
	 */
	public static String createGuid() {
		Context context = App.getAppContext();
		if (!MyPreferences.isExist(context, SP_GUID)) {
			initGuid();
		}
		SharedPreferences sp = context.getSharedPreferences(SP_GUID, Context.MODE_PRIVATE);
		// The stored value is incremented before use and wraps to 0 once it reaches 100000. For
		// example, 41 becomes 42 and is returned as "00042", while 99999 becomes 0 and is returned
		// as "00000".
		int guid = sp.getInt("guid", 0);
		guid++;
		if (guid >= 100000)
		{
			guid = 0;
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("guid", guid);
		// The commit result is not checked, so the formatted value is returned even if storing it
		// failed.
		editor.commit();
		return String.format(Locale.ENGLISH, "%05d", guid);
	}
	
	/**
	 * Seeds the counter from MyConvertor.nowTimeToInt rather than 0. Any seed of 99999 or more
	 * makes the first createGuid call return "00000".
	 */
	private static boolean initGuid() {
		Context context = App.getAppContext();
		if (MyPreferences.isExist(context, SP_GUID)) {
			return true;
		} else {
			SharedPreferences sp = context.getSharedPreferences(SP_GUID, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("guid", MyConvertor.nowTimeToInt());
			return editor.commit();
		}
	}

	/**
	 * 获取激活手机号码
	 */

	public static String getActivePhone() {
		initSettings();
		Context context = App.getAppContext();
		SharedPreferences sp = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
		return sp.getString("activePhone", "");
	}

	/**
	 * 设置激活手机号码
	 */

	public static boolean setActivePhone(String activePhone) {
		initSettings();
		Context context = App.getAppContext();
		SharedPreferences sp = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("activePhone", activePhone);
		return editor.commit();
	}
}
