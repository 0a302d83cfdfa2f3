/*
 * Base class for the app's Robolectric tests, with state set before each test and undone after it.
 * Before each test, activate writes fixed company data and points the upload address at a local
 * port that nothing listens on. Screens are opened through start, which records their controllers
 * so closeScreens can destroy them in reverse order, wait for the app's threads and delete the
 * app's files. The helpers act as a user would, tapping views, rows, menu items and dialog
 * buttons, and run the paused main looper after each step so work the app has posted takes effect
 * before the test checks it.
 */
package com.galnelia.knife;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnelia.knife.dic.DicPickerActivity;
import com.galnelia.knife.sale.KnifeActivityAdd;
import com.galnelia.knife.sale.KnifeInfo;
import com.galnelia.knife.sale.SaleInfo;
import com.galnelia.knife.settings.Settings;
import com.galnelia.knife.settings.SettingsLogin;
import com.galnelia.knife.util.DBHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
	/**
	 * The logged-in user that login sets and saveSale records as the adder of the stored sale and
	 * knife.
	 */
	protected static final String USER_ID = "zhang";
	protected static final String USER_NAME = "张三";

	/**
	 * Every screen opened through start, in opening order; closeScreens walks it backwards so
	 * screens opened later close first.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void activate() throws Exception {
		SettingsLogin.setCompanyId("KNF330100000001");
		SettingsLogin.setCompanyName("测试刀具店");
		SettingsLogin.setCompanyState("1");
		SettingsLogin.setOrgId("330100");
		int closedPort;
		// Port 0 lets the system choose a free port; the socket is closed on leaving the block, so
		// connections to that port are refused rather than reaching a real server.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// commit writes synchronously, so the setting is in place before the test's first screen
		// reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences(Settings.SP_SETTINGS, Context.MODE_PRIVATE).edit()
				.putString("upload_ip", "127.0.0.1").putString("upload_port", Integer.toString(closedPort)).commit();
	}

	/**
	 * Tests that need a signed-in user call this before starting screens; activate alone leaves no
	 * user set.
	 */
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
			// A test may already have destroyed a screen through controllerOf, and destroying it a
			// second time would fail.
			if (!activity.isDestroyed()) {
				controllers.get(i).pause().stop().destroy();
			}
		}
		// Threads are waited for before the files are removed, so no worker still writes into the
		// app directory while it is deleted.
		joinThreads();
		delete(new File(App.PATH_ROOT));
	}

	private static void delete(File file) {
		// Directories are emptied depth first because File.delete cannot remove a non-empty
		// directory; listFiles returns null for plain files and missing paths.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup drives the screen through create, start and resume to visible, and idle then runs
		// what those callbacks posted.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(controller);
		idle();
		return controller.get();
	}

	/**
	 * The controller of a screen that start gave, to pause, resume or destroy it as a user leaving it does.
	 */
	protected ActivityController<?> controllerOf(Activity activity) {
		for (ActivityController<?> controller : controllers) {
			// Matches by identity, so only the very instance that start returned is found.
			if (controller.get() == activity) return controller;
		}
		throw new AssertionError("not started: " + activity);
	}

	/**
	 * Starts the screen that from has just asked for, with the intent it gave.
	 */
	protected <T extends Activity> T startNext(Activity from, Class<T> cls) {
		// Takes the latest started intent off the shadow's queue, so each started screen can be
		// handed on only once; the class check stops a test from opening the wrong screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/**
	 * Gives caller the result that callee finished with, for the request caller started it with.
	 */
	protected static void returnResult(Activity caller, ShadowActivity.IntentForResult request, Activity callee) {
		// The callee must have called finish, otherwise there is no result to hand back.
		assertEquals(true, callee.isFinishing());
		// The request intent tells the shadow which request code the result belongs to, so
		// caller's onActivityResult runs as on a device.
		shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}

	protected static void idle() {
		// Runs every task due now on the main looper without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		// Moves the looper's clock on by millis, running delayed posts due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Waits for the app's worker threads to end, and for those they start in turn through the main looper.
	 */
	protected static void joinThreads() throws InterruptedException {
		// At most 20 rounds; each round first runs the main looper, since tasks posted there may
		// start further threads.
		for (int round = 0; round < 20; round++) {
			idle();
			boolean alive = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// Only threads whose own class lies in the app's package are counted, so threads
				// of the libraries and the test runner are left alone.
				if (thread.getClass().getName().startsWith("com.galnelia") && thread.isAlive()) {
					// Each join waits at most 10 s, so a thread that never ends delays the test
					// rather than blocking it forever.
					thread.join(10000);
					alive = true;
				}
			}
			// A round that found a live thread is followed by another, so threads started
			// meanwhile are caught; the loop stops after the first round that finds none.
			if (!alive) break;
		}
		idle();
	}

	/**
	 * Runs the main looper until the app's worker threads have posted what makes condition true.
	 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 2000 rounds of 10 ms sleep give worker threads about 20 s to post; the condition
		// is checked right after each idle so results on the main looper are seen.
		for (int i = 0; i < 2000; i++) {
			idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/**
	 * The rows of a list, from its adapter's maps (header and footer rows left out).
	 */
	protected static List<Map<?, ?>> rows(ListView list) {
		List<Map<?, ?>> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// A list without an adapter yields an empty list; items that are not maps are skipped.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Map) {
				rows.add((Map<?, ?>) adapter.getItem(i));
			}
		}
		return rows;
	}

	/**
	 * Taps the row whose map holds value under key.
	 */
	protected static void clickRow(ListView list, String key, String value) {
		ListAdapter adapter = list.getAdapter();
		// The first matching row is tapped; its row view is built afresh through getView with no
		// view to reuse.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// value.equals requires a non-null value and a String stored under key to match.
			if (item instanceof Map && value.equals(((Map<?, ?>) item).get(key))) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		fail("no row " + value);
	}

	/**
	 * Taps viewId on caller, picks name in the dictionary picker that opens, and hands the choice back.
	 */
	protected void pickDic(Activity caller, int viewId, String name) throws InterruptedException {
		click(caller, viewId);
		// The picker is started with the very intent caller asked for, so its result can be
		// matched back to that request.
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		DicPickerActivity picker = start(DicPickerActivity.class, request.intent);
		ListView list = ((PullToRefreshListView) picker.findViewById(R.id.listView)).getRefreshableView();
		// Half a second of looper time lets delayed posts of the picker run before its rows are
		// awaited.
		idleFor(500);
		// Relies on the map's toString showing entries as key=value, so the row's name entry
		// appears as "name=" followed by the name.
		waitFor(() -> rows(list).toString().contains("name=" + name));
		clickRow(list, "name", name);
		returnResult(caller, request, picker);
	}

	/**
	 * Adds a knife row on the sale screen through the knife screen.
	 */
	protected void addKnife(Activity sale, String type, String num) throws InterruptedException {
		click(sale, R.id.add_knife);
		ShadowActivity.IntentForResult request = shadowOf(sale).getNextStartedActivityForResult();
		KnifeActivityAdd knife = start(KnifeActivityAdd.class, request.intent);
		// The knife screen's type is chosen through a nested dictionary pick before the count is
		// typed and the menu item saves.
		pickDic(knife, R.id.textViewKnifeType, type);
		((EditText) knife.findViewById(R.id.textViewKnifeNum)).setText(num);
		clickMenu(knife, R.id.menu_save);
		returnResult(sale, request, knife);
	}

	/**
	 * Stands in for the camera screen that caller has just started: writes a photo at its "src" path and returns it.
	 */
	protected static void takePhoto(Activity caller) throws IOException {
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		// Fails unless the screen just asked for is CameraActivity, so a test cannot skip the
		// photo step unnoticed.
		assertEquals(CameraActivity.class.getName(), request.intent.getComponent().getClassName());
		String path = request.intent.getStringExtra("src");
		writePhoto(path);
		// The same path is sent back under "src", as the calling screen expects to read it from
		// the result.
		shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("src", path));
		idle();
	}

	protected static void writePhoto(String path) throws IOException {
		// FileOutputStream throws when the parent directory is missing, so the path must lie in an
		// existing directory.
		try (FileOutputStream out = new FileOutputStream(path)) {
			// A blank 640 x 480 image saved as JPEG at quality 90 is enough to give the app a
			// readable photo file.
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * Stores a sale of the logged-in user with one knife and its site and knife photos, as a saved sale is.
	 */
	protected static SaleInfo saveSale(String bh, String name, String addTime) throws Exception {
		SaleInfo sale = new SaleInfo();
		sale.bh = bh;
		sale.xm = name;
		sale.sfzh = "33010619900101123X";
		sale.mz = "01";
		sale.lxdh = "13800000000";
		sale.hjdqh = sale.xzdqh = "330106";
		sale.hjdxz = sale.xzdxz = "杭州市西湖区文三路1号";
		sale.smsj = "202401011200";
		sale.gmyt = "家用";
		sale.xcphoto = bh + "_1.jpg";
		sale.wpphoto = bh + "_3.jpg";
		sale.tjrid = USER_ID;
		sale.tjr = USER_NAME;
		sale.tjsj = addTime;
		sale.sfsc = "0";
		KnifeInfo knife = new KnifeInfo();
		// The knife row takes its own number bh + "K" and points back to the sale through gmbh.
		knife.bh = bh + "K";
		knife.gmbh = bh;
		knife.djlx = "01";
		knife.djmc = "菜刀";
		knife.sl = "1";
		knife.tjrid = USER_ID;
		// The database is closed after both rows are created so the screens under test open it
		// afresh.
		DBHelper db = new DBHelper("knife.db3");
		db.getDao(SaleInfo.class).create(sale);
		db.getDao(KnifeInfo.class).create(knife);
		db.close();
		// Both photo files are written under App.PATH_PHOTO with the names stored in the sale, so
		// screens showing the sale can load them.
		writePhoto(App.PATH_PHOTO + sale.xcphoto);
		writePhoto(App.PATH_PHOTO + sale.wpphoto);
		return sale;
	}

	protected static String text(Activity activity, int id) {
		// Works for EditText too, since it is a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void setText(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String toast() {
		// Latest toast only, so a test must read it before another toast replaces it.
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Fails the test at once when the id is not on the screen, instead of failing on a null
		// view.
		assertNotNull(view);
		view.performClick();
		idle();
	}

	/**
	 * Taps the action bar item.
	 */
	protected static void clickMenu(Activity activity, int id) {
		// Runs posted main-thread work first, so views that appear only after it can be found by
		// id.
		idle();
		click(activity, id);
	}

	/**
	 * The open message box whose message holds text.
	 */
	protected static AlertDialog dialog(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only message boxes still showing count; the message is read through the shadow, and
			// String.valueOf turns a missing message into "null" instead of failing.
			if (dialog.isShowing() && dialog instanceof AlertDialog
					&& String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(text)) {
				return (AlertDialog) dialog;
			}
		}
		fail("no message box: " + text);
		// fail always throws; this return only satisfies the compiler.
		return null;
	}

	/**
	 * Presses the positive button of the open message box whose message holds text.
	 */
	protected static void confirm(String text) {
		dialog(text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the looper lets the dialog close and the button's action take effect before the
		// test goes on.
		idle();
	}
}
