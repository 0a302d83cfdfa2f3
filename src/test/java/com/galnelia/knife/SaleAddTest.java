/*
 * Drives the add-sale screen end to end: filling in the buyer, picking nation and address, taking
 * photos, adding knives, checking input, and reading the buyer from an ID-card reader's result.
 * Activities started for a result are not launched on their own in this host. Each test takes the
 * recorded intent, starts that activity itself and passes its result back with returnResult or
 * receiveResult. ShotCamera is enabled only on the photo test, so that a shot returns real JPEG
 * bytes. After saving, the checks read SaleDao, KnifeDao and the files under App.PATH_PHOTO
 * directly.
 */
package com.galnelia.knife;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnelia.knife.area.AreaListActivity;
import com.galnelia.knife.home.MainActivity;
import com.galnelia.knife.sale.KnifeActivityAdd;
import com.galnelia.knife.sale.KnifeDao;
import com.galnelia.knife.sale.KnifeInfo;
import com.galnelia.knife.sale.SaleActivityAdd;
import com.galnelia.knife.sale.SaleDao;
import com.galnelia.knife.sale.SaleInfo;
import com.galnelia.knife.settings.SettingsLogin;
import com.galnelia.knife.util.IDCard;
import com.galnelia.knife.util.MD5Utils;
import com.galnelia.knife.wheelView.WheelView;
import com.galnelia.utils.MyCamera;
import com.galnelia.utils.MyJson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Year;
import java.time.YearMonth;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a sale: the buyer with the pickers and the ID-card reader, the knives, the photos, the checks.
 */
public class SaleAddTest extends AppTest {

	/**
	 * The device's camera: a shot gives a JPEG (Robolectric's camera gives no bytes).
	 */
	@Implements(Camera.class)
	public static class ShotCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// A blank 640x480 bitmap compressed to JPEG gives the jpeg callback real bytes. The
			// shutter and raw callbacks are never called, and the camera argument is null.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	@Test
	public void addSaleStoresBuyerKnivesAndPhotos() throws Exception {
		login();
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.linearLayoutTabSale);
		clickMenu(main, R.id.menu_add);
		SaleActivityAdd add = startNext(main, SaleActivityAdd.class);
		setText(add, R.id.editTextName, "李四");
		setText(add, R.id.editTextIDCard, "330106198503150024");
		setText(add, R.id.editTextTel, "13912345678");
		// The nation is picked by its shown name. The saved sale is later checked to hold code 03
		// for it.
		pickDic(add, R.id.imageViewNation, "回族");
		click(add, R.id.imageViewHomeAddr);
		ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
		AreaListActivity area = start(AreaListActivity.class, request.intent);
		ListView areas = (ListView) area.findViewById(R.id.listViewArea);
		// The area list is refilled in place at each level, so each name is waited for before it
		// is clicked.
		for (String name : new String[] { "北京市", "市辖区", "东城区" }) {
			waitFor(() -> rows(areas).toString().contains("name=" + name));
			clickRow(areas, "name", name);
		}
		// The address field gets only the last level's name and is then overwritten with the
		// street address. The code 110101 from the picker is still what gets saved.
		returnResult(add, request, area);
		assertEquals("东城区", text(add, R.id.editTextHomeAddr));
		setText(add, R.id.editTextHomeAddr, "东城区东四大街5号");
		setText(add, R.id.editTextNowAddr, "杭州市西湖区文三路1号");
		setText(add, R.id.editTextSaleUse, "家用");
		// Each photo slot is clicked before takePhoto, so the first shot fills the site slot and
		// the second fills the knife slot.
		click(add, R.id.imageViewSite);
		takePhoto(add);
		addKnife(add, "菜刀", "2");
		click(add, R.id.imageViewKnife);
		takePhoto(add);
		clickMenu(add, R.id.menu_save);
		// The toast and the stored data are checked only after the screen has finished.
		waitFor(add::isFinishing);
		assertEquals("购买信息保存成功", toast());

		// getList(0) is the first page. With a single sale saved, it holds only this sale.
		SaleInfo sale = new SaleDao().getList(0).get(0);
		assertEquals("李四", sale.xm);
		assertEquals("03", sale.mz);
		assertEquals("110101", sale.hjdqh);
		assertEquals("东城区东四大街5号", sale.hjdxz);
		assertEquals("330106", sale.xzdqh);
		assertEquals(USER_ID, sale.tjrid);
		assertEquals("0", sale.sfsc);
		assertEquals(12, sale.smsj.length());
		// The site photo is stored as the sale's bh plus _1.jpg. No ID-card photo was taken, so
		// zjphoto is empty.
		assertEquals(sale.bh + "_1.jpg", sale.xcphoto);
		assertEquals("", sale.zjphoto);
		assertTrue(new File(App.PATH_PHOTO + sale.xcphoto).exists());
		assertTrue(new File(App.PATH_PHOTO + sale.wpphoto).exists());
		// After saving, the working file App.PHOTO_XC is gone. The picture remains only under its
		// archived name.
		assertFalse(new File(App.PHOTO_XC).exists());
		List<KnifeInfo> knives = new KnifeDao().getKnifeListBySaleId(sale.bh);
		assertEquals(1, knives.size());
		assertEquals("菜刀", knives.get(0).djmc);
		// The knife type is chosen by name but stored as its code, 01.
		assertEquals("01", knives.get(0).djlx);
		assertEquals("2", knives.get(0).sl);
		assertEquals(USER_ID, knives.get(0).tjrid);
	}

	@Test
	public void addSaleChecksInput() throws Exception {
		login();
		SaleActivityAdd add = start(SaleActivityAdd.class, new Intent());
		// An empty form fails on the name first. The ID number is checked next.
		clickMenu(add, R.id.menu_save);
		assertEquals("请填写购买人姓名", toast());
		setText(add, R.id.editTextName, "李四");
		// This number differs from the one accepted in the first test only in its last digit, and
		// that alone makes the check fail.
		setText(add, R.id.editTextIDCard, "330106198503150025");
		clickMenu(add, R.id.menu_save);
		assertEquals("请填写正确的购买人身份证号", toast());

		// The current value is kept so the test can show that a rejected pick leaves the field
		// unchanged.
		String saleTime = text(add, R.id.editTextSaleTime);
		click(add, R.id.editTextSaleTime);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		WheelView year = (WheelView) pop.getContentView().findViewById(R.id.year);
		int thisYear = year.getCurrentItem();
		// The tap's y is 3.5 rows of 36 dp, scaled to pixels by display density. The assertion
		// shows that a tap there moves the year one item forward.
		float nextRow = 3.5f * 36 * year.getResources().getDisplayMetrics().density;
		year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, nextRow, 0));
		year.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, nextRow, 0));
		assertEquals(thisYear + 1, year.getCurrentItem());
		pop.getContentView().findViewById(R.id.submit).performClick();
		// Next year is in the future, so confirming is refused and nothing is saved.
		assertEquals("售卖时间不能大于当前时间", toast());
		assertEquals(saleTime, text(add, R.id.editTextSaleTime));
		assertEquals(0, new SaleDao().getList(0).size());

		// the days follow the month: the 31st of January, then February, of last year
		click(add, R.id.editTextSaleTime);
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		WheelView month = (WheelView) picker.findViewById(R.id.month);
		WheelView day = (WheelView) picker.findViewById(R.id.day);
		// Each drag leaves the wheel at its current item minus rows. The year moves back one to
		// last year, and the month is dragged by its own index, reaching item 0, January.
		drag((WheelView) picker.findViewById(R.id.year), 1);
		drag(month, month.getCurrentItem());
		// Dragging the day by current minus 30 always leaves index 30, the 31st. For example, from
		// index 14 the drag is -16 rows.
		drag(day, day.getCurrentItem() - 30);
		// Moving the month to item 1, February, must clamp day 31 to February's last day: 28, or
		// 29 in a leap year. YearMonth computes the expected day.
		drag(month, -1);
		picker.findViewById(R.id.submit).performClick();
		int lastYear = Year.now().getValue() - 1;
		// substring(0, 10) keeps only the yyyy-MM-dd part of the field.
		assertEquals(lastYear + "-02-" + YearMonth.of(lastYear, 2).lengthOfMonth(), text(add, R.id.editTextSaleTime).substring(0, 10));
	}

	/**
	 * Drags wheel down by rows (up when negative), to the item that many rows before.
	 */
	private static void drag(WheelView wheel, int rows) {
		// One row is 36 dp in pixels; at density 2 that is 72 px. The drag moves from y 0 to rows
		// times that, and UP at the same y ends it.
		int row = (int) (36 * wheel.getResources().getDisplayMetrics().density);
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 10, rows * row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, rows * row, 0));
	}

	@Test
	@Config(shadows = ShotCamera.class)
	public void photoIsTakenWithTheCameraScreenViewedAndDeleted() throws Exception {
		login();
		SaleActivityAdd add = start(SaleActivityAdd.class, new Intent());
		click(add, R.id.imageViewSite);
		ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
		// The camera is told to write to the working path App.PHOTO_XC through the src extra.
		assertEquals(App.PHOTO_XC, request.intent.getStringExtra("src"));
		CameraActivity camera = start(CameraActivity.class, request.intent);
		idleFor(200);
		controllerOf(camera).pause().resume(); // the user leaves and comes back: the camera is opened again
		idleFor(200);
		click(camera, R.id.tvShoot);
		assertTrue(new File(App.PHOTO_XC).exists());
		Thread.sleep(900); // the camera screen ignores a second tap within 800 ms
		click(camera, R.id.tvSave);
		// Returning the camera's result shows the site delete button, which marks the slot as
		// filled.
		returnResult(add, request, camera);
		assertEquals(View.VISIBLE, add.findViewById(R.id.imageButtonSiteDel).getVisibility());

		// With a photo present, clicking the slot opens PhotoActivity to view it instead of the
		// camera.
		click(add, R.id.imageViewSite);
		PhotoActivity photo = startNext(add, PhotoActivity.class);
		assertEquals("购买人现场照片", photo.getActionBar().getTitle());
		assertEquals(App.PHOTO_XC, photo.getIntent().getStringExtra("photoPath"));

		// Deleting asks for confirmation. Only after confirm is the working file removed and the
		// button hidden.
		click(add, R.id.imageButtonSiteDel);
		confirm("确定要删除现场照片吗？");
		assertFalse(new File(App.PHOTO_XC).exists());
		assertEquals(View.GONE, add.findViewById(R.id.imageButtonSiteDel).getVisibility());

		// a shot that cannot be saved can be taken again
		Thread.sleep(900);
		// The test never creates this path's folder, so saving the shot fails. The screen shows
		// the failure toast and keeps the shoot button for another try.
		CameraActivity failing = start(CameraActivity.class, MyCamera.getIntent(App.PATH_ROOT + "missing/photo.jpg"));
		idleFor(200);
		click(failing, R.id.tvShoot);
		assertEquals("拍照失败", toast());
		assertEquals(View.VISIBLE, failing.findViewById(R.id.tvShoot).getVisibility());
	}

	@Test
	public void knifeRowIsShownChangedAndRemoved() throws Exception {
		login();
		SaleActivityAdd add = start(SaleActivityAdd.class, new Intent());
		addKnife(add, "水果刀", "2");
		LinearLayout knifeLayout = (LinearLayout) add.findViewById(R.id.knifeLayout);
		// The layout already has one child before any knife is added, so the first knife row is
		// child 1.
		assertEquals(2, knifeLayout.getChildCount());
		View row = knifeLayout.getChildAt(1);
		row.findViewById(R.id.knifeInfo).performClick();
		ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
		KnifeActivityAdd knife = start(KnifeActivityAdd.class, request.intent);
		assertEquals("水果刀", text(knife, R.id.textViewKnifeType));
		assertEquals("2", text(knife, R.id.textViewKnifeNum));
		// An empty count is refused with a toast and the screen stays open. The next save, with 5,
		// returns the result.
		setText(knife, R.id.textViewKnifeNum, "");
		clickMenu(knife, R.id.menu_save);
		assertEquals("请输入物品数量", toast());
		setText(knife, R.id.textViewKnifeNum, "5");
		clickMenu(knife, R.id.menu_save);
		returnResult(add, request, knife);
		// The edited count is written back into the same row view; no new row is added.
		assertEquals("5", ((TextView) row.findViewById(R.id.knife_num)).getText().toString());
		row.findViewById(R.id.remove_knife).performClick();
		assertEquals(1, knifeLayout.getChildCount());
	}

	@Test
	public void idCardReaderResultFillsTheBuyer() throws Exception {
		login();
		SaleActivityAdd add = start(SaleActivityAdd.class, new Intent());
		// Until the OCR permission setting is 1, clicking the button only shows a toast.
		click(add, R.id.imageViewOcr);
		assertEquals("该功能尚未开通", toast());
		SettingsLogin.setPermissionOcr("1"); // written with the company state by the activation
		click(add, R.id.imageViewOcr);
		ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
		// receiveResult below must be given this same intent to reach the pending request, which
		// has code 5.
		assertEquals("com.hdty.action.CI", request.intent.getAction());
		assertEquals(5, request.requestCode);
		assertFalse(request.intent.getBooleanExtra("save", true));

		File photo = new File(Environment.getExternalStorageDirectory(), "reader.jpg"); // the reader's own folder
		writePhoto(photo.getPath());
		IDCard card = new IDCard();
		card.id = "330106198503150024";
		card.name = "王五";
		card.address = "杭州市西湖区文一路3号";
		// The nation arrives as a code, and the screen shows its dictionary name instead.
		card.nationCode = "01";
		card.photoPath = photo.getPath();
		shadowOf(add).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("idcard", MyJson.toJson(card)));
		idle();
		assertEquals("王五", text(add, R.id.editTextName));
		assertEquals("330106198503150024", text(add, R.id.editTextIDCard));
		assertEquals("杭州市西湖区文一路3号", text(add, R.id.editTextHomeAddr));
		assertEquals("汉族", text(add, R.id.editTextNation));
		// The reader's photo ends up at App.PHOTO_ZJ, the original file is gone, and the delete
		// button appears.
		assertTrue(new File(App.PHOTO_ZJ).exists());
		assertFalse(photo.exists());
		assertEquals(View.VISIBLE, add.findViewById(R.id.imageButtonIdcardDel).getVisibility());

		// from version 11 the reader's extension gives the number and name AES-encrypted
		PackageInfo extension = new PackageInfo();
		extension.packageName = "com.hdic.ci.v2.extend";
		extension.versionCode = 11;
		shadowOf(add.getPackageManager()).installPackage(extension);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The AES/ECB key is the UTF-8 bytes of MD5Utils.encrypt16 over a fixed phrase. The screen
		// shows the plain number and name, so it decrypts with the same key.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MD5Utils.encrypt16("CertificateRecognition").getBytes("UTF-8"), "AES"));
		// Only the id and name are encrypted and Base64-encoded. The empty photoPath means there
		// is no photo to copy this time.
		card.id = Base64.getEncoder().encodeToString(cipher.doFinal("11010519491231002X".getBytes("UTF-8")));
		card.name = Base64.getEncoder().encodeToString(cipher.doFinal("赵六".getBytes("UTF-8")));
		card.photoPath = "";
		shadowOf(add).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("idcard", MyJson.toJson(card)));
		idle();
		assertEquals("赵六", text(add, R.id.editTextName));
		assertEquals("11010519491231002X", text(add, R.id.editTextIDCard));

		shadowOf(add).receiveResult(request.intent, 1, null); // the reader's "scan again"
		idle();
		// Result code 1 makes the screen start the reader again with the same action.
		assertEquals("com.hdty.action.CI", shadowOf(add).getNextStartedActivityForResult().intent.getAction());
	}
}
