package com.galnelia.knife.sale;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.galnelia.event.EventArgs;
import com.galnelia.event.EventCode;
import com.galnelia.knife.R;
import com.galnelia.utils.MyMsgBox;

/**
 * 购买信息详情：按id加载（SaleThreadDetails），可编辑后保存（SaleThreadUpdate）或删除（SaleThreadDelete）
 */
public class SaleActivityDetails extends SaleActivityAdd {
	private SaleInfo saleInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isEdit = false;
		actionBar.setTitle("购买信息详情");
		new SaleThreadDetails(getIntent().getStringExtra("id")).start();
	}

	/**
	 * 查看时可编辑、删除；编辑时可保存
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sale_details_menu, menu);
		super.onCreateOptionsMenu(menu);
		menu.findItem(R.id.menu_cancel).setVisible(isEdit);
		menu.findItem(R.id.menu_save).setVisible(isEdit);
		menu.findItem(R.id.menu_edit).setVisible(!isEdit && saleInfo != null);
		menu.findItem(R.id.menu_del).setVisible(!isEdit && saleInfo != null);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_edit:
			isEdit = true;
			personFragment.setReadOnly(false);
			knifeFragment.setReadOnly(false);
			invalidateOptionsMenu();
			break;
		case R.id.menu_del:
			MyMsgBox.confirm(this, "确定要删除刀具购买信息吗？", "取消", "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						new SaleThreadDelete(saleInfo.bh, saleInfo.xm, true).start();
					}
				}
			});
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onEventMainThread(EventArgs e) {
		if (e.code == EventCode.SALE_DETAILS && e.state == 3) {
			saleInfo = (SaleInfo) e.data;
			personFragment.loadDetails(saleInfo);
			knifeFragment.loadDetails(saleInfo);
			invalidateOptionsMenu();
		} else if (e.code == EventCode.SALE_DETAILS) {
			handleEvent(e, "正在加载...", null);
		} else if (e.code == EventCode.SALE_UPDATE) {
			handleEvent(e, "正在保存...", "购买信息修改成功");
		} else if (e.code == EventCode.SALE_DELETE) {
			handleEvent(e, "正在删除...", "购买信息删除成功");
		}
	}

	@Override
	protected void save() {
		if (personFragment.getCheckInput() && knifeFragment.getCheckInput()) {
			new SaleThreadUpdate(getInput(saleInfo)).start();
		}
	}
}
