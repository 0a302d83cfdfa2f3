/*
 * Runs both pickers against their bundled databases and checks what each hands back through
 * setResult. The dictionary picker takes a dictionary name and a title, and shows the title on the
 * action bar. A clicked row ends the picker with that row's name and id. The area picker steps
 * down three levels within one list that is refilled in place, and returns the last level's code
 * and name.
 */
package com.galnelia.knife;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.galnelia.knife.area.AreaListActivity;
import com.galnelia.knife.dic.DicPickerActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dictionary and area pickers over the shipped dic.db3 and area_v1.db3.
 */
public class PickerTest extends AppTest {

	@Test
	public void dictionaryPickerReturnsTheChosenValue() throws Exception {
		Intent intent = new Intent().putExtra("dicName", "nation").putExtra("dicTitle", "请选择民族");
		DicPickerActivity picker = start(DicPickerActivity.class, intent);
		assertEquals("请选择民族", picker.getActionBar().getTitle());
		ListView list = ((PullToRefreshListView) picker.findViewById(R.id.listView)).getRefreshableView();
		idleFor(500);
		// Waiting for the exact count of 58, rather than for any rows, holds the test until the
		// whole dictionary has loaded.
		waitFor(() -> rows(list).size() == 58);
		clickRow(list, "name", "回族");
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("回族", shadowOf(picker).getResultIntent().getStringExtra("dicItem"));
		assertEquals("03", shadowOf(picker).getResultIntent().getStringExtra("id"));
	}

	@Test
	public void areaPickerGoesFromProvinceToCounty() throws Exception {
		AreaListActivity picker = start(AreaListActivity.class, new Intent());
		ListView list = (ListView) picker.findViewById(R.id.listViewArea);
		// Only the top level is waited on by count. Later levels are waited on by a name they
		// contain, because the same list is refilled after each click.
		waitFor(() -> rows(list).size() == 34);
		clickRow(list, "name", "浙江省");
		waitFor(() -> rows(list).toString().contains("name=杭州市"));
		clickRow(list, "name", "杭州市");
		waitFor(() -> rows(list).toString().contains("name=西湖区"));
		clickRow(list, "name", "西湖区");
		// The third click ends the picker straight away, with no confirm step.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("330106", shadowOf(picker).getResultIntent().getStringExtra("id"));
		assertEquals("西湖区", shadowOf(picker).getResultIntent().getStringExtra("name"));
	}
}
