/*
 * Runs the app's server jobs end to end against a KnifeService started per test on a free loopback
 * port, with a fresh temporary store. pointAt writes that port into the app's settings and upgrade
 * URL, so every request the test triggers afterwards reaches this service. Tests drive screens and
 * threads, then check the result on the server side: serverLogin asks the service through the
 * app's LoginThread, and uploaded sales are read back as files under the store's "sales" folder.
 * shown scans the dialogs still showing for a message. The upgrade tests swap in a second service
 * built by upgradeService and stop it themselves.
 */
package com.galnelia.knife;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galnelia.api.APIResult;
import com.galnelia.knife.dic.DicDao;
import com.galnelia.knife.dic.DicPickerActivity;
import com.galnelia.knife.home.MainActivity;
import com.galnelia.knife.login.LoginActivity;
import com.galnelia.knife.login.LoginThread;
import com.galnelia.knife.sale.KnifeInfo;
import com.galnelia.knife.sale.SaleDao;
import com.galnelia.knife.sale.SaleInfo;
import com.galnelia.knife.sale.SaleThreadUpload;
import com.galnelia.knife.settings.Settings;
import com.galnelia.knife.settings.SettingsLogin;
import com.galnelia.knife.ui.HomeStateView;
import com.galnelia.knife.user.UserActivityAdd;
import com.galnelia.knife.user.UserActivityPwd;
import com.galnelia.knife.user.UserInfo;
import com.galnelia.knife.user.UserThreadUpload;
import com.galnelia.knife.util.DBHelper;
import com.galnelia.knife.util.MyDeviceUtil;
import com.galnelia.upgrade.fast.http.HttpResponse;
import com.galnelia.upgrade.fast.http.OnHttpRequestListener;
import com.galnelia.upgrade.fast.utils.MyFile;
import com.galnelia.utils.MyJson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import knifeservice.KnifeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's server jobs, through its screens and threads, against the knife service stand-in started on a free
 * loopback port; the app's upload_ip/upload_port and the upgrade URL point at it.
 */
public class ServerJobsTest extends AppTest {
	/**
	 * The password addUser stores; the password tests later move the server to pass2 and then
	 * pass3.
	 */
	private static final String PASSWORD = "pass1";

	/**
	 * Gives each test its own folders and deletes them afterwards, so one test's server store
	 * never carries into the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private KnifeService service;
	private File store;

	@Before
	public void startService() throws IOException {
		// The service writes uploaded data here, which is why the upload tests read store/sales
		// directly.
		store = folder.newFolder("store");
		// Port 0 lets the service take any free port; getPort reports the one chosen, and pointAt
		// copies it into the app.
		service = new KnifeService(0, KnifeService.DATA, store);
		// This must run before any screen or thread starts, because requests go to whatever port
		// the settings hold at that moment.
		pointAt(service);
	}

	@After
	public void stopService() {
		// Only the per-test service is stopped here; the upgrade tests stop their second service
		// in their own finally blocks.
		service.stop();
	}

	private static void pointAt(KnifeService service) {
		// Only upload_port is written, and upload_ip is left as it is; commit writes
		// synchronously, so the next request already sees the new port.
		RuntimeEnvironment.getApplication().getSharedPreferences(Settings.SP_SETTINGS, Context.MODE_PRIVATE).edit()
				.putString("upload_port", Integer.toString(service.getPort())).commit();
		// The upgrade URL is set separately because it is not built from upload_port here.
		SettingsLogin.setUpgradeURL("http://127.0.0.1:" + service.getPort() + "/upgrade");
	}

	/** The user that TY01User/Add stores, sent by the app's own thread. */
	private static void addUser(String password) {
		UserInfo user = new UserInfo();
		user.userid = USER_ID;
		user.name = USER_NAME;
		user.password = password;
		user.idcard = "11010519491231002X";
		// run is called directly, so the upload happens on the test thread and the user exists on
		// the server before addUser returns.
		new UserThreadUpload(user).run();
	}

	/** The code TY01User/Check answers through the app's LoginThread. */
	private static int serverLogin(String userId, String password) {
		UserInfo user = new UserInfo();
		user.userid = userId;
		user.password = password;
		// A one-element array lets the anonymous listener hand the reply back to this method.
		final String[] reply = new String[1];
		LoginThread thread = new LoginThread(user);
		thread.setOnHttpRequestListener(new OnHttpRequestListener() {
			public void onSuccess(HttpResponse res) { reply[0] = res.result; }
			public void onProgress(HttpResponse res) { }
			public void onFailed(HttpResponse res) { }
			public void onComplete() { }
		});
		thread.run();
		// Lets anything the thread posted to the main looper run before the reply is read.
		idle();
		// In these tests, code 0 means the server accepted the id and password. After a password
		// change, the old password yields -5.
		return MyJson.fromJson(reply[0], APIResult.class).code;
	}

	private static boolean shown(String text) {
		// getShownDialogs also lists dialogs that were shown earlier, so the isShowing check
		// limits the match to what is on screen now.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog
					&& String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void activationIsRefusedAndTheUserIsTold() throws Exception {
		// Blank company and org ids put the app in the unregistered state before activation is
		// tried from the settings-only screen.
		SettingsLogin.setCompanyId("");
		SettingsLogin.setOrgId("");
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.textViewsetting);
		MainActivity settings = startNext(login, MainActivity.class);
		click(settings, R.id.textViewReg);
		// The service refuses the activation. Afterwards the company id is still blank and the app
		// still reports itself unregistered.
		waitFor(() -> shown("设备未注册"));
		assertEquals("", SettingsLogin.getCompanyId());
		assertFalse(SettingsLogin.isRegister());
	}

	@Test
	public void logInWithTheServersUserAndPassword() throws Exception {
		// The user must exist on the server first. The wrong password is tried before the right
		// one on the same screen.
		addUser(PASSWORD);
		LoginActivity login = start(LoginActivity.class, new Intent());
		setText(login, R.id.editTextUserName, USER_ID);
		setText(login, R.id.editTextPassword, "wrong");
		click(login, R.id.buttonLogin);
		waitFor(() -> shown("登录失败,错误:用户名或密码错误"));
		assertFalse(SettingsLogin.isLogin());

		setText(login, R.id.editTextPassword, PASSWORD);
		click(login, R.id.buttonLogin);
		// A successful login finishes the login screen and starts MainActivity, with the server's
		// user name saved locally.
		waitFor(login::isFinishing);
		assertEquals(USER_ID, SettingsLogin.getUserId());
		assertEquals(USER_NAME, SettingsLogin.getUserName());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logInChecksItsFields() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		// Both checks happen locally with no request: an empty account is reported first, then an
		// empty password.
		click(login, R.id.buttonLogin);
		assertEquals("请输入账号", toast());
		setText(login, R.id.editTextUserName, USER_ID);
		click(login, R.id.buttonLogin);
		assertEquals("请输入密码", toast());
	}

	@Test
	public void addUserChecksTheFormAndTheServerStoresTheUser() throws Exception {
		UserActivityAdd add = start(UserActivityAdd.class, new Intent());
		setText(add, R.id.editTextUserId, USER_ID);
		setText(add, R.id.editTextUserName, USER_NAME);
		setText(add, R.id.editTextPassword, PASSWORD);
		// A confirmation that differs from the password is rejected before the ID-card field is
		// looked at.
		setText(add, R.id.editTextConfirmPassword, "other");
		setText(add, R.id.editTextIDCard, "11010519491231002X");
		click(add, R.id.buttonOk);
		assertEquals("密码不一致", toast());
		setText(add, R.id.editTextConfirmPassword, PASSWORD);
		// This ID-card value is rejected locally, while the one set next is accepted and sent.
		setText(add, R.id.editTextIDCard, "110105194912310021");
		click(add, R.id.buttonOk);
		assertEquals("请填写有效的身份证号", toast());

		setText(add, R.id.editTextIDCard, "11010519491231002");
		click(add, R.id.buttonOk);
		waitFor(add::isFinishing);
		assertEquals("新用户注册成功", toast());
		// Logging in through the server proves the new user was stored there, not just that the
		// screen closed.
		assertEquals(0, serverLogin(USER_ID, PASSWORD));

		UserActivityAdd again = start(UserActivityAdd.class, new Intent());
		setText(again, R.id.editTextUserId, USER_ID);
		setText(again, R.id.editTextUserName, "李四");
		setText(again, R.id.editTextPassword, PASSWORD);
		setText(again, R.id.editTextConfirmPassword, PASSWORD);
		setText(again, R.id.editTextIDCard, "440524198001010013");
		// The same user id a second time is refused by the server, and the screen stays open.
		click(again, R.id.buttonOk);
		waitFor(() -> shown("用户名已存在"));
		assertFalse(again.isFinishing());

		// the screen is left while its upload is still running
		UserActivityAdd left = start(UserActivityAdd.class, new Intent());
		setText(left, R.id.editTextUserId, "wang");
		setText(left, R.id.editTextUserName, "王五");
		setText(left, R.id.editTextPassword, PASSWORD);
		setText(left, R.id.editTextConfirmPassword, PASSWORD);
		setText(left, R.id.editTextIDCard, "440524198001010013");
		// performClick starts the upload, and the screen is destroyed right away. joinThreads
		// waits for the upload thread, and the login then proves the upload still completed
		// without its screen.
		left.findViewById(R.id.buttonOk).performClick();
		controllerOf(left).pause().stop().destroy();
		joinThreads();
		assertEquals(0, serverLogin("wang", PASSWORD));
	}

	@Test
	public void changePasswordChecksTheFormAndTheServerTakesTheNewOne() throws Exception {
		login();
		// The local login sets the user id the password screen fills in; addUser gives the server
		// the same user with PASSWORD.
		addUser(PASSWORD);
		UserActivityPwd pwd = start(UserActivityPwd.class, new Intent());
		assertEquals(USER_ID, ((TextView) pwd.findViewById(R.id.editTextUserId)).getText().toString());
		setText(pwd, R.id.editTextOldPwd, PASSWORD);
		setText(pwd, R.id.editTextNewPwd, PASSWORD);
		// Identical old and new passwords are rejected locally, then a mismatched confirmation is
		// rejected too; neither needs the server.
		clickMenu(pwd, R.id.menu_ok);
		assertEquals("新旧密码一致，请重新输入", toast());
		setText(pwd, R.id.editTextNewPwd, "pass2");
		setText(pwd, R.id.editTextPwdConfirm, "pass3");
		clickMenu(pwd, R.id.menu_ok);
		assertEquals("两次密码输入不一致", toast());

		setText(pwd, R.id.editTextOldPwd, "wrong");
		setText(pwd, R.id.editTextPwdConfirm, "pass2");
		clickMenu(pwd, R.id.menu_ok);
		// Only the server can tell that the old password is wrong, so the test waits for the
		// reply's toast and the screen stays open.
		waitFor(() -> "原密码错误".equals(toast()));
		assertFalse(pwd.isFinishing());

		setText(pwd, R.id.editTextOldPwd, PASSWORD);
		clickMenu(pwd, R.id.menu_ok);
		waitFor(pwd::isFinishing);
		assertEquals("修改密码成功！", toast());
		assertEquals(0, serverLogin(USER_ID, "pass2"));
		// After the change the new password logs in with 0, and the old one now gets -5.
		assertEquals(-5, serverLogin(USER_ID, PASSWORD));

		// the screen is left while its request is still running
		UserActivityPwd left = start(UserActivityPwd.class, new Intent());
		setText(left, R.id.editTextOldPwd, "pass2");
		setText(left, R.id.editTextNewPwd, "pass3");
		setText(left, R.id.editTextPwdConfirm, "pass3");
		// Same pattern as the add-user screen: the request starts, the screen is destroyed, and
		// the server must still take pass3.
		left.findViewById(R.id.menu_ok).performClick();
		controllerOf(left).pause().stop().destroy();
		joinThreads();
		assertEquals(0, serverLogin(USER_ID, "pass3"));
	}

	@Test
	public void logOutKeepsTheCompanyAndReturnsToTheLoginScreen() {
		login();
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.linearLayoutTabSetting);
		click(main, R.id.textViewLogout);
		// After the confirmation, login is cleared but registration is kept, and the app returns
		// to the login screen.
		confirm("确定要退出登录吗？");
		assertFalse(SettingsLogin.isLogin());
		assertTrue(SettingsLogin.isRegister());
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeShowsTheServersCountsBesideTheLocalOnes() throws Exception {
		login();
		SaleInfo uploaded = new SaleInfo();
		uploaded.bh = "S0";
		uploaded.tjrid = USER_ID;
		uploaded.tjr = USER_NAME;
		uploaded.qybm = SettingsLogin.getCompanyId();
		uploaded.list.add(new KnifeInfo());
		uploaded.list.add(new KnifeInfo());
		// One sale with two knives is sent straight to the server on the test thread, and one sale
		// is saved only locally. That gives uploaded 1 and 2, unuploaded 1 and 1, and totals 1+1=2
		// sales and 2+1=3 knives.
		new SaleThreadUpload(uploaded).run();
		saveSale("S1", "李四", "20240102120000");
		MainActivity main = start(MainActivity.class, new Intent());
		HomeStateView sales = (HomeStateView) main.findViewById(R.id.viewSale);
		HomeStateView knives = (HomeStateView) main.findViewById(R.id.viewKnife);
		// The server counts arrive asynchronously, so the test waits on the uploaded sale count
		// before checking the rest.
		waitFor(() -> "1".equals(sales.getTextUpload()));
		assertEquals("1", sales.getTextUnupload());
		assertEquals("2", sales.getTextTotal());
		assertEquals("2", knives.getTextUpload());
		assertEquals("1", knives.getTextUnupload());
		assertEquals("3", knives.getTextTotal());
	}

	@Test
	public void homeShowsTheSaleCountsWhenTheKnifeCountFails() throws Exception {
		login();
		saveSale("S1", "李四", "20240102120000");
		DBHelper db = new DBHelper("knife.db3");
		// Dropping the knife table makes the local knife count fail. The sale counts must still
		// show, and the knife field falls back to "0".
		db.getWritableDatabase().execSQL("drop table knife");
		db.close();
		MainActivity main = start(MainActivity.class, new Intent());
		HomeStateView sales = (HomeStateView) main.findViewById(R.id.viewSale);
		waitFor(() -> "1".equals(sales.getTextUnupload()));
		assertEquals("0", ((HomeStateView) main.findViewById(R.id.viewKnife)).getTextUnupload());
	}

	@Test
	public void uploadAllIsStoppedByTheRefusedLicenceCheck() throws Exception {
		login();
		SaleInfo sale = saveSale("S1", "李四", "20240102120000");
		MainActivity main = start(MainActivity.class, new Intent());
		HomeStateView sales = (HomeStateView) main.findViewById(R.id.viewSale);
		waitFor(() -> "1".equals(sales.getTextUnupload()));
		sales.findViewById(R.id.buttonUpload).performClick();
		confirm("确定要上传全部购买信息吗？");
		// The server refuses the licence check, and that stops the whole upload. The local sale
		// stays, and the server's sales folder is left empty.
		waitFor(() -> shown("设备未注册"));
		assertNotNull(new SaleDao().getSaleInfoById(sale.bh));
		assertEquals(0, new File(store, "sales").list().length);
	}

	@Test
	public void uploadOneSaleStoresItOnTheServerAndDeletesItHere() throws Exception {
		login();
		SaleInfo sale = saveSale("S1", "李四", "20240102120000");
		// The photo is read before the upload because a successful upload removes the local sale
		// and its photo files.
		byte[] photo = Files.readAllBytes(new File(App.PATH_PHOTO + sale.xcphoto).toPath());
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.linearLayoutTabSale);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.listViewSale))
				.getRefreshableView();
		// Position 0 of the refreshable list is its header, so position 1 is the first sale row;
		// the long click opens the row's menu dialog.
		waitFor(() -> { idleFor(500); return list.getChildCount() > 2; });
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_upload).performClick();
		confirm("确定要上传刀具购买信息吗？");
		// The local file bh_1.jpg disappearing is the sign that the upload ended and cleaned up
		// locally.
		waitFor(() -> !new File(App.PATH_PHOTO + sale.bh + "_1.jpg").exists());
		assertEquals("购买信息上传成功", toast());
		assertNull(new SaleDao().getSaleInfoById(sale.bh));

		File sales = new File(store, "sales");
		// The server keeps each sale as bh.json with the buyer name, the knife list, the device id
		// and the photo renamed to bh_site.jpg. The photo is stored byte for byte as it was
		// locally.
		JsonObject stored = JsonParser.parseString(new String(Files.readAllBytes(new File(sales, sale.bh + ".json").toPath()), UTF_8))
				.getAsJsonObject();
		assertEquals("李四", stored.get("xm").getAsString());
		assertEquals(1, stored.getAsJsonArray("list").size());
		assertEquals(MyDeviceUtil.getDeviceId(main), stored.get("device").getAsString());
		assertEquals(sale.bh + "_site.jpg", stored.get("xcphoto").getAsString());
		assertArrayEquals(photo, Files.readAllBytes(new File(sales, sale.bh + "_site.jpg").toPath()));

		// the app is left while an upload is still running
		saveSale("S2", "王五", "20240103120000");
		MainActivity left = start(MainActivity.class, new Intent());
		click(left, R.id.linearLayoutTabSale);
		ListView leftList = ((PullToRefreshListView) left.findViewById(R.id.listViewSale)).getRefreshableView();
		waitFor(() -> { idleFor(500); return leftList.getChildCount() > 2; });
		leftList.getOnItemLongClickListener().onItemLongClick(leftList, leftList.getChildAt(1), 1, leftList.getItemIdAtPosition(1));
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_upload).performClick();
		idle();
		dialog("确定要上传刀具购买信息吗？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only one task is run, so the activity is destroyed before the upload's later main-thread
		// work can be delivered to it.
		shadowOf(Looper.getMainLooper()).runOneTask(); // the button's click, which starts the upload
		controllerOf(left).pause().stop().destroy();
		joinThreads();
		// S2 still reaches the server and leaves the local database even though its activity is
		// gone.
		assertTrue(new File(sales, "S2.json").exists());
		assertNull(new SaleDao().getSaleInfoById("S2"));
	}

	@Test
	public void downloadedDictionaryReplacesTheLocalRowsAndThePickerShowsThem() throws Exception {
		Intent intent = new Intent().putExtra("dicName", "338").putExtra("dicTitle", "请选择刀具类型");
		DicPickerActivity picker = start(DicPickerActivity.class, intent);
		ListView list = ((PullToRefreshListView) picker.findViewById(R.id.listView))
				.getRefreshableView();
		// The count includes the list header: 1 + 4 local rows before the download, and 1 + 9
		// after the refresh replaces them with the server's rows.
		waitFor(() -> { idleFor(500); return list.getCount() == 1 + 4; });
		clickMenu(picker, R.id.menu_refresh);
		waitFor(() -> { idleFor(500); return list.getCount() == 1 + 9; });
		assertEquals(9, new DicDao().getList("338").size());
		assertEquals("匕首", DicDao.getNameByTypeAndId("338", "04"));
		// Adapter position 4 counts the header, so it is the fourth row. Its text must match what
		// DicDao now returns for id 04.
		assertEquals("匕首", ((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.textViewDicValue)).getText().toString());
	}

	@Test
	public void upgradeCheckOffersTheNewerVersionAndDownloadsIt() throws Exception {
		MainActivity settings = start(MainActivity.class, new Intent().putExtra("isLogin", true));
		click(settings, R.id.textViewUpgrade);
		// The service's version file announces 1.0.1. The test accepts that dialog and then the
		// warning about not being on WiFi.
		waitFor(() -> shown("版本号: V1.0.1"));
		confirm("版本号: V1.0.1");
		confirm("当前网络环境不是WiFi");
		// Once the download finishes, the app starts an ACTION_VIEW install intent for the APK in
		// the download folder. That file must match the service's copy byte for byte.
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent install = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(MyFile.getDownloadPath() + "Knife_1.0.1.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File(KnifeService.DATA, "upgrade/Android/Knife/Knife_1.0.1.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void upgradeDownloadNotFoundInstallsNothing() throws Exception {
		// This service announces 1.0.1 but holds no APK, so the download fails.
		KnifeService noApk = upgradeService("1.0.1");
		try {
			pointAt(noApk);
			MainActivity settings = start(MainActivity.class, new Intent().putExtra("isLogin", true));
			click(settings, R.id.textViewUpgrade);
			waitFor(() -> shown("版本号: V1.0.1"));
			confirm("版本号: V1.0.1");
			confirm("当前网络环境不是WiFi");
			// a failed download shows nothing, so allow it two seconds to start an install
			long end = System.currentTimeMillis() + 2000;
			// Waits for either an install to start or the two-second deadline to pass.
			waitFor(() -> System.currentTimeMillis() > end || shadowOf(settings).peekNextStartedActivity() != null);
			assertNull(shadowOf(settings).getNextStartedActivity());
			assertFalse(new File(MyFile.getDownloadPath() + "Knife_1.0.1.apk").exists());
		} finally {
			noApk.stop();
		}
	}

	@Test
	public void upgradeCheckSaysAlreadyNewestWhenTheServerHasNoNewerVersion() throws Exception {
		// The service offers version 1.0, the same one About shows, so the app only reports that
		// it is up to date and starts nothing.
		KnifeService same = upgradeService("1.0");
		try {
			pointAt(same);
			MainActivity settings = start(MainActivity.class, new Intent().putExtra("isLogin", true));
			click(settings, R.id.textViewUpgrade);
			waitFor(() -> "已经是最新版本".equals(toast()));
			assertNull(shadowOf(settings).getNextStartedActivity());
		} finally {
			same.stop();
		}
	}

	/**
	 * A second knife service whose upgrade folder holds only the version file, naming Knife_version.apk.
	 */
	private KnifeService upgradeService(String version) throws Exception {
		// newFolder fails when the name is already taken, so upgradeService can be called only
		// once per test.
		File data = folder.newFolder("data");
		File knife = new File(data, "upgrade/Android/Knife");
		knife.mkdirs();
		Files.write(new File(knife, "Knife.txt").toPath(),
				("{\"version\":\"" + version + "\",\"note\":\"\",\"appName\":\"Knife_" + version + ".apk\"}").getBytes(UTF_8));
		// A separate store keeps this service's writes apart from the per-test service's store.
		return new KnifeService(0, data, folder.newFolder("store2"));
	}
}
