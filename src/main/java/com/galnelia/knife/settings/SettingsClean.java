package com.galnelia.knife.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.galnelia.knife.App;
import com.galnelia.knife.R;

/**
 * 清理设置：日志及数据的自动清理（Settings.initSettings中的clean_log、max_log_num、clean_data、max_data_days）
 */
public class SettingsClean extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_clean);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	public static boolean isCleanLog() {
		return getSettings().getBoolean("clean_log", true);
	}

	/**
	 * @return 日志达到该条数时自动清理
	 */
	public static int getMaxLogNum() {
		return Integer.parseInt(getSettings().getString("max_log_num", "2000"));
	}

	private static SharedPreferences getSettings() {
		Settings.initSettings();
		return App.getAppContext().getSharedPreferences(Settings.SP_SETTINGS, Context.MODE_PRIVATE);
	}
}
