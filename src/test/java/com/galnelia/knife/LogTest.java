/*
 * Checks that the settings tab's log screen lists stored log entries and narrows them through its
 * search screen. Two entries are written today through AppLog, and a third, dated in 2020, goes in
 * directly through LogDao. The list must show all three, with the old one last. Search runs on the
 * intent the list started for a result, and its result is handed back with returnResult. After
 * that only today's error entry remains.
 */
package com.galnelia.knife;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.galnelia.knife.home.MainActivity;
import com.galnelia.knife.log.LogActivityList;
import com.galnelia.knife.log.LogActivitySearch;
import com.galnelia.knife.log.LogDao;
import com.galnelia.knife.log.LogInfo;
import com.galnelia.knife.util.AppLog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The log screen of the settings tab and its search by date and level.
 */
public class LogTest extends AppTest {

	@Test
	public void logsAreListedAndSearched() throws Exception {
		login();
		AppLog.info("购买信息入库成功");
		AppLog.error("购买信息入库失败");
		LogInfo old = new LogInfo();
		old.userId = USER_ID;
		// The 2020 logTime puts this entry before the start date chosen below, so the date filter
		// removes it whatever level 4 stands for.
		old.logLevel = 4;
		old.content = "去年的错误";
		old.logTime = "20200101120000";
		LogDao.add(old);
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.linearLayoutTabSetting);
		click(main, R.id.textViewLog);
		LogActivityList logs = startNext(main, LogActivityList.class);
		ListView list = ((PullToRefreshListView) logs.findViewById(R.id.listViewLog)).getRefreshableView();
		// The rows are not there right after the screen starts, so time is advanced before
		// polling.
		idleFor(500);
		waitFor(() -> rows(list).size() == 3);
		// Index 2 is the last of three rows, so the 2020 entry sorts after both of today's
		// entries.
		assertEquals("去年的错误", rows(list).get(2).get("content"));

		clickMenu(logs, R.id.menu_search);
		// The list asked to start search for a result. The recorded request is used to start that
		// screen by hand and later to deliver its result back.
		ShadowActivity.IntentForResult request = shadowOf(logs).getNextStartedActivityForResult();
		LogActivitySearch search = start(LogActivitySearch.class, request.intent);
		click(search, R.id.checkBoxInfoLog);
		// Clicking the field opens a DatePickerDialog, and its positive button accepts the date
		// the dialog opens on.
		click(search, R.id.editTextStartTime);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // today
		clickMenu(search, R.id.menu_ok);
		returnResult(logs, request, search);
		// The list reloads from the result. The info entry and the 2020 entry are both filtered
		// out.
		waitFor(() -> rows(list).size() == 1);
		assertEquals("购买信息入库失败", rows(list).get(0).get("content"));
	}
}
