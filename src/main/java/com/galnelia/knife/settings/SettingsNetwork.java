package com.galnelia.knife.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.galnelia.knife.App;
import com.galnelia.knife.R;

/**
 * 网络设置：服务器地址、端口及超时（Settings.initSettings中的upload_ip、upload_port、net_timeout）
 */
public class SettingsNetwork extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_network);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	public static String getUploadIp() {
		return getSettings().getString("upload_ip", "");
	}

	public static String getUploadPort() {
		return getSettings().getString("upload_port", "");
	}

	/**
	 * @return 网络超时（秒）
	 */
	public static int getNetTimeout() {
		return Integer.parseInt(getSettings().getString("net_timeout", "20"));
	}

	private static SharedPreferences getSettings() {
		Settings.initSettings();
		return App.getAppContext().getSharedPreferences(Settings.SP_SETTINGS, Context.MODE_PRIVATE);
	}
}
