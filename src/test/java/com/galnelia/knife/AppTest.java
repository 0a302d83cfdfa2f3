package com.galnelia.knife;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galnelia.knife.settings.Settings;
import com.galnelia.knife.settings.SettingsLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Common setup of the app's tests: the company state that activation would have written into the login preferences
 * (nothing in the app writes it), the network setting pointed at a closed port of this machine, and the screens a
 * test starts, which are closed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String USER_ID = "zhang";
	protected static final String USER_NAME = "张三";

	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void activate() throws Exception {
		SettingsLogin.setCompanyId("KNF330100000001");
		SettingsLogin.setCompanyName("测试刀具店");
		SettingsLogin.setCompanyState("1");
		SettingsLogin.setOrgId("330100");
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		RuntimeEnvironment.getApplication().getSharedPreferences(Settings.SP_SETTINGS, Context.MODE_PRIVATE).edit()
				.putString("upload_ip", "127.0.0.1").putString("upload_port", Integer.toString(closedPort)).commit();
	}

	protected static void login() {
		SettingsLogin.setUserId(USER_ID);
		SettingsLogin.setUserName(USER_NAME);
	}

	/**
	 * Closes the screens, lets the app's worker threads end and removes the app's files, so the next test starts
	 * with the databases copied afresh (App.PATH_ROOT stays the same for all tests of a run).
	 */
	@After
	public void closeScreens() throws InterruptedException {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			Activity activity = (Activity) controllers.get(i).get();
			if (!activity.isDestroyed()) {
				controllers.get(i).pause().stop().destroy();
			}
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith("com.galnelia")) {
				thread.join(10000);
			}
		}
		idle();
		delete(new File(App.PATH_ROOT));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(controller);
		idle();
		return controller.get();
	}

	/**
	 * Starts the screen that from has just asked for, with the intent it gave.
	 */
	protected <T extends Activity> T startNext(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/**
	 * Gives caller the result that callee finished with, for the request caller started it with.
	 */
	protected static void returnResult(Activity caller, ShadowActivity.IntentForResult request, Activity callee) {
		assertEquals(true, callee.isFinishing());
		shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Runs the main looper until the app's worker threads have posted what makes condition true.
	 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		idle();
	}

	/**
	 * Taps the action bar item.
	 */
	protected static void clickMenu(Activity activity, int id) {
		idle();
		click(activity, id);
	}

	/**
	 * The open message box whose message holds text.
	 */
	protected static AlertDialog dialog(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog
					&& String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(text)) {
				return (AlertDialog) dialog;
			}
		}
		fail("no message box: " + text);
		return null;
	}

	/**
	 * Presses the positive button of the open message box whose message holds text.
	 */
	protected static void confirm(String text) {
		dialog(text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
