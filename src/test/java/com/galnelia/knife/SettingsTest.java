/*
 * Opens the settings screens through the app's UI and checks that the settings helpers read back
 * what the preference screens saved. settingsTab logs in and switches MainActivity to its settings
 * tab. clickPreference finds a preference by key in a PreferenceActivity's list and clicks its
 * row. editPreference builds on that to type a value into an EditTextPreference's dialog and press
 * OK.
 */
package com.galnelia.knife;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galnelia.knife.about.AboutActivity;
import com.galnelia.knife.home.MainActivity;
import com.galnelia.knife.login.LoginActivity;
import com.galnelia.knife.settings.Settings;
import com.galnelia.knife.settings.SettingsClean;
import com.galnelia.knife.settings.SettingsLogin;
import com.galnelia.knife.settings.SettingsNetwork;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings tab: network and clean-up settings, the ID-card reader's settings, About.
 */
public class SettingsTest extends AppTest {

	private MainActivity settingsTab() {
		login();
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.linearLayoutTabSetting);
		return main;
	}

	private static void clickPreference(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		// The row for a key is searched in the adapter rather than taken from a fixed position. A
		// missing key fails the test.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				// A row click opens an edit preference's dialog or toggles a checkbox preference;
				// idle lets that settle.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		fail("no setting " + key);
	}

	@SuppressWarnings("deprecation")
	private static void editPreference(PreferenceActivity screen, String key, String value) {
		clickPreference(screen, key);
		// The preference's dialog exists only after the click, so clickPreference must come first;
		// the positive button stores the text.
		EditTextPreference preference = (EditTextPreference) screen.findPreference(key);
		preference.getEditText().setText(value);
		((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void loginAsksForTheServerWhichNetworkSettingsKeep() {
		RuntimeEnvironment.getApplication().getSharedPreferences(Settings.SP_SETTINGS, Context.MODE_PRIVATE).edit()
				.putString("upload_ip", "").commit();
		LoginActivity login = start(LoginActivity.class, new Intent());
		setText(login, R.id.editTextUserName, USER_ID);
		setText(login, R.id.editTextPassword, "secret");
		click(login, R.id.buttonLogin);
		assertEquals("请设置ip和端口", toast());
		SettingsNetwork network = startNext(login, SettingsNetwork.class);
		editPreference(network, "upload_ip", "127.0.0.1");
		// The preference stores text, and getNetTimeout reads it back as the number 30.
		editPreference(network, "net_timeout", "30");
		assertEquals("127.0.0.1", SettingsNetwork.getUploadIp());
		assertEquals(30, SettingsNetwork.getNetTimeout());

		MainActivity main = settingsTab();
		click(main, R.id.textViewServer);
		startNext(main, SettingsNetwork.class);
	}

	@Test
	public void faceCheckIsLeftOutOnlyForTheListedCities() {
		assertTrue(SettingsLogin.isFaceCheck());
		// Face check is on by default, and storing a NoCheckCity value turns isFaceCheck false.
		RuntimeEnvironment.getApplication().getSharedPreferences(SettingsLogin.SP_LOGIN, Context.MODE_PRIVATE).edit()
				.putString("NoCheckCity", "4401,3301").commit();
		assertFalse(SettingsLogin.isFaceCheck());
	}

	@Test
	public void cleanUpSettingsAreKept() {
		MainActivity main = settingsTab();
		click(main, R.id.textViewCleanup);
		SettingsClean clean = startNext(main, SettingsClean.class);
		editPreference(clean, "max_log_num", "500");
		assertEquals(500, SettingsClean.getMaxLogNum());
		// A single click turns clean_log off, which shows it starts on.
		clickPreference(clean, "clean_log");
		assertFalse(SettingsClean.isCleanLog());
	}

	@Test
	public void readerSettingsLinkOpensTheReaderOrSaysItIsMissing() {
		// The stored SN and phone are passed to the reader's activity as the sn and phone extras.
		Settings.setOcrSN("SN0001");
		Settings.setOcrTel("13800000000");
		MainActivity main = settingsTab();
		click(main, R.id.textViewOcr);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("com.hdty.action.CI.activity", intent.getAction());
		assertEquals("SN0001", intent.getStringExtra("sn"));
		assertEquals("13800000000", intent.getStringExtra("phone"));

		// Robolectric now refuses activities nothing resolves, so the same click shows the
		// not-installed dialog instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // the reader is not installed
		click(main, R.id.textViewOcr);
		dialog("您还没有安装证件识别组件，请先安装");
	}

	@Test
	public void aboutShowsNameAndVersion() {
		MainActivity main = settingsTab();
		click(main, R.id.textViewAbout);
		AboutActivity about = startNext(main, AboutActivity.class);
		assertEquals("Knife V1.0", text(about, R.id.textViewVersion));
	}
}
