/*
 * Lets the user drill down from provinces to cities to counties in one ListView and returns the
 * chosen area to the caller. Each level is loaded by an AreaThread, whose progress events reach
 * onEventMainThread and replace the list's adapter. The click handler reads the id back from the
 * row's text view to decide whether to load another level or finish. A pick is returned as
 * RESULT_OK with "id" and "name" extras, while the home button returns RESULT_CANCELED.
 */
package com.galnelia.knife.area;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galnelia.event.EventArgs;
import com.galnelia.event.EventCode;
import com.galnelia.event.MyEventBus;
import com.galnelia.knife.BaseActivity;
import com.galnelia.knife.R;
import com.galnelia.utils.MyToast;
import com.galnelia.utils.MyView;

import java.util.List;
import java.util.Map;

/**
 * 功能 地区列表选择界面
 * 
 */
public class AreaListActivity extends BaseActivity {

    /**
     * 功能 地区列表控件
     */
    private ListView listViewArea = null;

    /**
     * 功能 进度对话框
     */
    private ProgressDialog progressDlg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    @Override
    protected void onDestroy() {
        // 注销事件订阅器
        MyEventBus.unregister(this);
        // 关闭进度框
        if (progressDlg != null) {
            if (progressDlg.isShowing()) {
                progressDlg.hide();
            }
            progressDlg.dismiss();
            progressDlg = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow cancels the whole selection rather than stepping back one level.
        case android.R.id.home:
            setResult(RESULT_CANCELED, null);
            finish();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(EventArgs e) {
        // States follow AreaThread: 1 start, 3 success with a list of maps, 4 failure with a
        // message, and 5 finished.
        if (e.code != EventCode.AREA_GET_LIST)
            return;
        switch (e.state) {
        case 1:
            progressDlg.setMessage("正在加载...");
            progressDlg.show();
            break;
        case 3:
            loadAreaList((List<Map<String, Object>>) e.data);
            break;
        case 4:
            MyToast.cs(this, e.data.toString());
            break;
        // State 5 is posted after 3 or 4 on every run, so the dialog closes whether loading
        // succeeded or not.
        case 5:
            progressDlg.dismiss();
            break;
        default:
            break;
        }
    }

    private void initView() {
        setContentView(R.layout.activity_area_list);

        // 注册事件订阅器
        MyEventBus.register(this);

        // 更改ActionBar部分属性值：主标题
        actionBar.setTitle("请选择地区");
        actionBar.setDisplayHomeAsUpEnabled(true);

        // 创建进度框
        progressDlg = MyView.getProgressDlg(this);

        // The dialog created above must exist before the province thread at the end of this method
        // starts, because that thread's state-1 event calls progressDlg.show().
        listViewArea = (ListView) findViewById(R.id.listViewArea);
        listViewArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 获取选中地区的ID及名称
                TextView textViewAreaId = (TextView) view
                        .findViewById(R.id.textViewAreaId);
                TextView textViewAreaName = (TextView) view
                        .findViewById(R.id.textViewAreaName);
                String areaId = textViewAreaId.getText().toString();
                String areaName = textViewAreaName.getText().toString();

                // 判断地区是否有下级地区
                if (AreaDao.hasChild(areaId)) {
                    // 根据地区编码包含字符串来确定显示下一级地区
                    if (areaId.contains("0000")) {
                        // An id ending in "0000", e.g. "330000", is a province and loads its
                        // cities; one ending only in "00", e.g. "330100", loads its counties. The
                        // new list replaces this one in place.
                        new AreaThread(AreaLevel.AREA_CITY, areaId).start();
                    } else if (areaId.contains("00")) {
                        new AreaThread(AreaLevel.AREA_COUNTY, areaId).start();
                    }
                } else {
                    // 返回选中地区的ID及名称
                    Intent data = new Intent();
                    data.putExtra("id", areaId);
                    data.putExtra("name", areaName);

                    // Every id that hasChild rejects is a final choice, including those starting
                    // with "7" or "8" and the listed special regions.
                    setResult(RESULT_OK, data);
                    // 关闭地区列表
                    finish();
                }
            }
        });

        // 加载省级地区列表
        new AreaThread(AreaLevel.AREA_PROVINCE, "000000").start();
    }

    private void loadAreaList(List<Map<String, Object>> list) {
        // 用SimpleAdapter加载显示地区列表
        if (list != null) {
            // The keys "id" and "name" match the maps built by AreaThread and fill the row views
            // that the click handler reads back; a null list leaves the previous level showing.
            SimpleAdapter adapter = new SimpleAdapter(this, list,
                    R.layout.area_list_item, new String[] { "id", "name" },
                    new int[] { R.id.textViewAreaId, R.id.textViewAreaName });
            listViewArea.setAdapter(adapter);
        }
    }

}
