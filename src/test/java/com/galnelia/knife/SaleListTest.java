/*
 * Covers the sale tab's list and the screens reached from a listed sale. Sales are stored with
 * saveSale before MainActivity starts. saleTab opens the tab and waits for an exact row count,
 * because the list loads after a delay. touch builds motion events with uptime timestamps, which
 * are fed to the list to pull it down or long-press a row. After edits and deletes, joinThreads is
 * called before the DAOs and the photo folder are checked.
 */
package com.galnelia.knife;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnelia.knife.home.MainActivity;
import com.galnelia.knife.sale.KnifeActivityAdd;
import com.galnelia.knife.sale.KnifeDao;
import com.galnelia.knife.sale.SaleActivityDetails;
import com.galnelia.knife.sale.SaleDao;
import com.galnelia.knife.sale.SaleInfo;
import com.galnelia.knife.util.DBHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sale tab's list (pages, pull to refresh) and what is done with a listed sale: details, edit, delete.
 */
public class SaleListTest extends AppTest {

	/**
	 * MainActivity on the sale tab, once its list has loaded.
	 */
	private MainActivity saleTab(int rows) throws InterruptedException {
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.linearLayoutTabSale);
		idleFor(500); // the list loads 500 ms after the tab shows
		// Waiting on the exact count holds until the rows the caller expects have all arrived.
		waitFor(() -> rows(saleList(main)).size() == rows);
		return main;
	}

	private static ListView saleList(Activity main) {
		// The view with this id is the pull-to-refresh wrapper. Rows and clicks go to the ListView
		// inside it.
		return ((PullToRefreshListView) main.findViewById(R.id.listViewSale)).getRefreshableView();
	}

	private static void touch(View view, int action, float y) {
		// Both the down time and the event time are the current uptime. x stays at 50 and only y
		// changes.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0));
	}

	@Test
	public void listLoadsPagesAndRefreshesOnAPull() throws Exception {
		login();
		for (int i = 1; i <= 25; i++) {
			// The time strings run from day 01 to day 25, so S25 is the newest sale. The first row
			// being buyer 25 shows the list is newest first.
			saveSale(String.format("S%02d", i), "买家" + i, String.format("202401%02d120000", i));
		}
		// A page holds 20 rows, so only 20 of the 25 sales show at first.
		MainActivity main = saleTab(20);
		ListView list = saleList(main);
		assertEquals("购  买  人：买家25", rows(list).get(0).get("saler"));
		TextView more = (TextView) main.findViewById(R.id.textViewLoadMore);
		assertEquals("已加载20条，点击加载更多", more.getText().toString());

		// The load-more footer is the adapter's last item. Clicking it brings in the remaining 5
		// rows.
		int footer = list.getAdapter().getCount() - 1;
		list.performItemClick(list.getAdapter().getView(footer, null, list), footer, list.getAdapter().getItemId(footer));
		waitFor(() -> rows(list).size() == 25);
		assertEquals("已加载25条，没有更多记录了", more.getText().toString());

		// S26 is saved directly, so it can appear only through a refresh.
		saveSale("S26", "买家26", "20240126120000");
		View pull = main.findViewById(R.id.listViewSale);
		// Down at y 20, moves to 80 and then 200, up at 200: a downward pull of 180 px, which
		// makes the list reload.
		touch(pull, MotionEvent.ACTION_DOWN, 20);
		touch(pull, MotionEvent.ACTION_MOVE, 80);
		touch(pull, MotionEvent.ACTION_MOVE, 200);
		touch(pull, MotionEvent.ACTION_UP, 200);
		waitFor(() -> rows(list).get(0).get("saler").equals("购  买  人：买家26"));
		// The refresh reloads only the first page, so the list drops back to 20 rows with S26 on
		// top.
		assertEquals(20, rows(list).size());
	}

	@Test
	public void detailsShowTheSaleReadOnly() throws Exception {
		login();
		SaleInfo saved = saveSale("S01", "买家1", "20240101120000");
		saved.wpphoto = ""; // a sale with no knife photo and no ID-card photo
		// The knife photo name is cleared straight in knife.db3 through a DBHelper, which is
		// closed before the screen starts.
		DBHelper db = new DBHelper("knife.db3");
		db.getDao(SaleInfo.class).update(saved);
		db.close();
		MainActivity main = saleTab(1);
		clickRow(saleList(main), "id", "S01");
		SaleActivityDetails details = startNext(main, SaleActivityDetails.class);
		waitFor(() -> text(details, R.id.editTextName).equals("买家1"));
		assertEquals("33010619900101123X", text(details, R.id.editTextIDCard));
		assertEquals("汉族", text(details, R.id.editTextNation));
		// The stored yyyyMMddHHmmss time is shown as yyyy-MM-dd HH:mm, without seconds.
		assertEquals("2024-01-01 12:00", text(details, R.id.editTextSaleTime));
		assertFalse(details.findViewById(R.id.editTextName).isEnabled());
		assertEquals(View.GONE, details.findViewById(R.id.imageViewNation).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.add_knife).getVisibility());
		// The edit item is shown and there is no save item, so the read-only screen can only
		// switch to editing.
		assertTrue(details.findViewById(R.id.menu_edit).isShown());
		assertNull(details.findViewById(R.id.menu_save));
		details.findViewById(R.id.imageViewKnife).performClick();
		details.findViewById(R.id.imageViewIdcard).performClick();
		assertNull(shadowOf(details).getNextStartedActivity()); // no camera for a read-only sale

		// Child 1 is the first knife row, after the layout's leading child.
		View knifeRow = ((android.view.ViewGroup) details.findViewById(R.id.knifeLayout)).getChildAt(1);
		assertEquals("菜刀", ((TextView) knifeRow.findViewById(R.id.knife_type)).getText().toString());
		knifeRow.findViewById(R.id.knifeInfo).performClick();
		KnifeActivityAdd knife = startNext(details, KnifeActivityAdd.class);
		assertEquals("刀具详情", knife.getActionBar().getTitle());
		assertFalse(knife.findViewById(R.id.textViewKnifeNum).isEnabled());
		// Idling lets the menu be built before the test checks that it has no save item.
		idle();
		assertNull(knife.findViewById(R.id.menu_save));
	}

	@Test
	public void saleIsEditedAndSaved() throws Exception {
		login();
		SaleInfo saved = saveSale("S01", "买家1", "20240101120000");
		// The ID-card photo name is set and its file written, so the delete below has an archived
		// file to remove.
		saved.zjphoto = "S01_2.jpg";
		DBHelper db = new DBHelper("knife.db3");
		db.getDao(SaleInfo.class).update(saved);
		db.close();
		writePhoto(App.PATH_PHOTO + saved.zjphoto);
		SaleActivityDetails details = start(SaleActivityDetails.class, new Intent().putExtra("id", "S01"));
		waitFor(() -> text(details, R.id.editTextName).equals("买家1"));
		clickMenu(details, R.id.menu_edit);
		assertTrue(details.findViewById(R.id.editTextTel).isEnabled());
		((EditText) details.findViewById(R.id.editTextTel)).setText("13700000000");
		// the ID-card photo is removed: its archived file goes with it
		details.findViewById(R.id.imageButtonIdcardDel).performClick();
		confirm("确定要删除证件照片吗？");
		clickMenu(details, R.id.menu_save);
		waitFor(details::isFinishing);
		assertEquals("购买信息修改成功", toast());
		joinThreads();
		SaleInfo sale = new SaleDao().getSaleInfoById("S01");
		assertEquals("13700000000", sale.lxdh);
		// The site photo keeps its name. zjphoto is emptied and its file deleted.
		assertEquals("S01_1.jpg", sale.xcphoto);
		assertEquals("", sale.zjphoto);
		assertFalse(new File(App.PATH_PHOTO + "S01_2.jpg").exists());
		// The knife count stays 1, so saving an edit does not duplicate the knife rows.
		assertEquals(1, new KnifeDao().getKnifeListBySaleId("S01").size());
	}

	@Test
	public void saleIsDeletedFromTheListOrItsDetails() throws Exception {
		login();
		saveSale("S01", "买家1", "20240101120000");
		saveSale("S02", "买家2", "20240102120000");
		MainActivity main = saleTab(2);
		ListView list = saleList(main);
		View row = list.getChildAt(2); // after the list's header row: 买家1
		// Holding the touch for the tap timeout plus the long-press timeout makes it a long press,
		// which opens the row's menu dialog.
		touch(list, MotionEvent.ACTION_DOWN, row.getTop() + 5);
		idleFor(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout());
		touch(list, MotionEvent.ACTION_UP, row.getTop() + 5);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_del).performClick();
		confirm("确定要删除刀具购买信息吗？");
		joinThreads();
		// Deleting from the list removes the sale, its knives and its site photo file.
		assertNull(new SaleDao().getSaleInfoById("S01"));
		assertEquals(0, new KnifeDao().getKnifeListBySaleId("S01").size());
		assertFalse(new File(App.PATH_PHOTO + "S01_1.jpg").exists());
		// The list reloads after a delay, so time is advanced before waiting for the single
		// remaining row.
		idleFor(500);
		waitFor(() -> rows(list).size() == 1);

		SaleActivityDetails details = start(SaleActivityDetails.class, new Intent().putExtra("id", "S02"));
		waitFor(() -> text(details, R.id.editTextName).equals("买家2"));
		clickMenu(details, R.id.menu_del);
		confirm("确定要删除刀具购买信息吗？");
		// Deleting from the details screen finishes it and shows the delete toast.
		waitFor(details::isFinishing);
		assertEquals("购买信息删除成功", toast());
		joinThreads();
		assertNull(new SaleDao().getSaleInfoById("S02"));
	}
}
