/*
 * Starts the app through its package's launch intent and checks where it goes, logged in or not,
 * and the settings-only mode. It also checks what MainActivity does at start, the double-back exit
 * and the crash handler. logs reads every stored log entry through a freshly reset LogFilter. The
 * exit and crash tests replace JVM-wide hooks, the security manager and the default
 * uncaught-exception handler, and always restore them in finally.
 */
package com.galnelia.knife;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galnelia.knife.exception.CrashHandler;
import com.galnelia.knife.home.MainActivity;
import com.galnelia.knife.log.LogDao;
import com.galnelia.knife.log.LogFilter;
import com.galnelia.knife.log.LogInfo;
import com.galnelia.knife.login.LoginActivity;
import com.galnelia.knife.settings.Settings;
import com.galnelia.knife.settings.SettingsLogin;
import com.galnelia.knife.util.AppLog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start and route, the settings-only mode, what MainActivity does at start, leaving it, and the crash handler.
 */
public class StartTest extends AppTest {

	private static Intent launchIntent() {
		Context context = RuntimeEnvironment.getApplication();
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	private static List<LogInfo> logs() {
		LogFilter filter = new LogFilter();
		// The filter is reset before the query, and the result is treated as the whole log.
		filter.reset();
		return LogDao.getList(filter);
	}

	@Test
	public void startShowsTheLoginFormUntilLoggedIn() {
		LoginActivity login = start(LoginActivity.class, launchIntent());
		assertNotNull(login.findViewById(R.id.editTextUserName));
		// Without a login, the login screen stays open and starts nothing.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void startGoesToTheHomeTabWhenLoggedIn() {
		login();
		LoginActivity login = start(LoginActivity.class, launchIntent());
		// When already logged in, the login screen finishes itself and opens MainActivity on the
		// home tab, showing the stored user and company names.
		assertTrue(login.isFinishing());
		MainActivity main = startNext(login, MainActivity.class);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragement_home).isVisible());
		assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.fragement_sale).isVisible());
		assertEquals(USER_NAME, ((TextView) main.findViewById(R.id.textViewUserName)).getText().toString());
		assertEquals("测试刀具店", ((TextView) main.findViewById(R.id.textViewCompany)).getText().toString());
	}

	@Test
	public void settingsLinkOpensTheSettingsOnly() {
		LoginActivity login = start(LoginActivity.class, launchIntent());
		click(login, R.id.textViewsetting);
		MainActivity main = startNext(login, MainActivity.class);
		// The settings-only mode hides the bottom bar, change password and logout, and shows only
		// the settings fragment.
		assertEquals(View.GONE, main.findViewById(R.id.llMainBottomBar).getVisibility());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragement_setting).isVisible());
		assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.fragement_home).isVisible());
		assertEquals(View.GONE, main.findViewById(R.id.textViewChangePwd).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.textViewLogout).getVisibility());
		assertEquals("设置", main.getActionBar().getTitle());
	}

	@Test
	public void startCleansTheLogsPastTheLimit() throws Exception {
		login();
		RuntimeEnvironment.getApplication().getSharedPreferences(Settings.SP_SETTINGS, Context.MODE_PRIVATE).edit()
				.putString("max_log_num", "3").commit();
		AppLog.info("一");
		AppLog.info("二");
		AppLog.error("三");
		start(MainActivity.class, new Intent());
		joinThreads();
		assertEquals(1, logs().size());
		assertEquals("自动清理 3 条日志", logs().get(0).content);
	}

	@Test
	public void companyAboutToExpireIsAlertedUntilTurnedOff() {
		login();
		// Company state "2" brings up the expiry alert at start, and confirming it sets the state
		// to "1".
		SettingsLogin.setCompanyState("2");
		start(MainActivity.class, new Intent());
		confirm("即将到期"); // 不再提醒
		assertEquals("1", SettingsLogin.getCompanyState());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		login();
		MainActivity main = start(MainActivity.class, new Intent());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		// The first back press only shows the toast; the second one, within two seconds, finishes
		// the activity and calls System.exit(0).
		assertEquals("再按一次退出Knife", toast());
		assertFalse(main.isFinishing());
		// Every permission is allowed except exit, which throws instead. The exit call surfaces as
		// a SecurityException carrying its status.
		SecurityManager noExit = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(noExit);
		try {
			main.dispatchKeyEvent(back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Clearing the manager lets later tests run normally.
			System.setSecurityManager(null);
		}
		assertTrue(main.isFinishing());
	}

	@Test
	public void crashIsLoggedAndHandedOn() throws Exception {
		login();
		// By this point, logging in has installed CrashHandler as the default handler.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		Throwable[] handedOn = new Throwable[1];
		// The recorder must be the default before init runs, so that CrashHandler takes it as the
		// handler it passes crashes on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
		try {
			CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("测试异常");
			});
			worker.start();
			worker.join();
		} finally {
			// Cleared so that no later test inherits either handler.
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
		assertEquals("测试异常", handedOn[0].getMessage());
		// The crash is logged as the newest entry with its class and message, and the recorder
		// still receives the same exception.
		assertEquals("程序异常退出！java.lang.IllegalStateException: 测试异常", logs().get(0).content);
	}
}
