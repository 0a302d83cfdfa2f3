/*
 * Shows the entries of one dictionary type in a pull-to-refresh list and returns the tapped entry
 * to the caller. A pull-down, also triggered shortly after start, runs DicThreadQuery on the local
 * table, and its DIC_QUERY events drive the progress dialog and refill the list. The refresh menu
 * item downloads the type through DownDicService, whose DIC_DOWN end event starts another local
 * query. Tapping a row finishes with RESULT_OK carrying the row's key and name.
 */
package com.galnelia.knife.dic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnelia.event.EventArgs;
import com.galnelia.event.EventCode;
import com.galnelia.event.MyEventBus;
import com.galnelia.knife.BaseActivity;
import com.galnelia.knife.R;
import com.galnelia.utils.MyToast;
import com.galnelia.utils.MyView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 数据字典页面
 * 
 */
public class DicPickerActivity extends BaseActivity {
    private PullToRefreshListView listViewDic = null;
    private ProgressDialog progressDlg = null;
    private SimpleAdapter adapter = null;
    /**
     * Rows shown by the adapter, each a map with keys id and name; created in initView and
     * refilled by loadList.
     */
    private List<Map<String, Object>> list = null;
    /**
     * dicName is the dictionary type used for queries and downloads; the value nation hides the
     * refresh menu.
     */
    private String dicName = "", dicTitle = "";
    private Menu actionBarMenu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run first: it sets the layout that initListView searches and the dicName
        // and progress dialog used later.
        initView();// 初始化控件
        initListView();// 初始化ListView
        // Registration happens before the delayed refresh starts a query, so its DIC_QUERY events
        // are received.
        MyEventBus.register(this);// 注册事件

        // 先加载本地数据
        refreshList();
        listViewDic.onRefreshComplete();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events from a query or download still running from reaching
        // this activity.
        MyEventBus.unregister(this);// 注销事件
        if (progressDlg != null) {
            if (progressDlg.isShowing())// 关闭对话框
            {
                progressDlg.dismiss();
            }
            progressDlg = null;
        }
        list = null;
        adapter = null;
        super.onDestroy();
    }

    /**
     * ActionBar 点击响应
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // 返回
            case android.R.id.home:
                // Leaving through the action bar returns RESULT_CANCELED with no extras.
                this.setResult(Activity.RESULT_CANCELED);
                this.finish();
                break;

            case R.id.menu_refresh:
                // 下载数据字典
                DownDicService.downDic(progressDlg, this, this.dicName);
                break;

        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * 事件响应
     *
     * @param ea 事件参数
     */
    public void onEventMainThread(EventArgs ea) {
        // 查询数据字典事件
        if (ea.code == EventCode.DIC_QUERY) {
            handleEventQuery(ea);
        }
        // 下载数据字典事件
        if (ea.code == EventCode.DIC_DOWN) {
            handleEventDown(ea);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.actionBarMenu = menu;
        // 国籍不需要下载
        if (!dicName.equals("nation")) {
            getMenuInflater().inflate(R.menu.refresh_menu, this.actionBarMenu);
        }
        return super.onCreateOptionsMenu(this.actionBarMenu);
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        // 设置布局
        setContentView(R.layout.activity_dic);
        // 从上一个Activity获取参数
        this.dicName = getIntent().getExtras().getString("dicName");
        this.dicTitle = getIntent().getExtras().getString("dicTitle");
        // 设置标题
        this.actionBar.setTitle(this.dicTitle);
        // 返回按钮
        actionBar.setDisplayHomeAsUpEnabled(true);

        // 进度对话框
        this.progressDlg = MyView.getProgressDlg(this);

        this.list = new ArrayList<Map<String, Object>>();
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        // 获取ListView对象
        this.listViewDic = (PullToRefreshListView) this
                .findViewById(R.id.listView);

        // 设置空提示控件
        this.listViewDic.setEmptyView(this.findViewById(R.id.empty));

        // 只在下拉是显示刷新标签
        this.listViewDic.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置下拉刷新时显示的文本
        ILoadingLayout startLabels = this.listViewDic.getLoadingLayoutProxy(
                true, false);
        startLabels.setPullLabel("下拉刷新...");// 下拉刷新...
        startLabels.setRefreshingLabel("正在加载...");// 正在刷新...
        startLabels.setReleaseLabel("放开刷新...");// 释放开始刷新...

        // 注册下拉刷新监听器
        this.listViewDic
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 从本地库查询数据字典
                        DicThreadQuery thread = new DicThreadQuery(
                                DicPickerActivity.this.dicName);
                        thread.start();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                    }
                });

        // 设置ListView项单击事件
        this.listViewDic.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The result is read back from the row's text views, so the caller gets
                        // the displayed texts, trimmed.
                        TextView textViewDicValue = (TextView) view
                                .findViewById(R.id.textViewDicValue);
                        TextView textViewDicKey = (TextView) view
                                .findViewById(R.id.textViewDicKey);
                        // The caller receives the name under dicItem and the key under id.
                        Intent intent = new Intent();
                        intent.putExtra("dicItem", textViewDicValue.getText()
                                .toString().trim());
                        intent.putExtra("id", textViewDicKey.getText()
                                .toString().trim());
                        DicPickerActivity.this.setResult(Activity.RESULT_OK,
                                intent);
                        DicPickerActivity.this.finish();
                    }
                });

    }

    /**
     * 加载数字字典数据
     *
     * @param data 数据字典对象
     */
    private void loadList(List<Map<String, Object>> data) {
        // 先清空原有数据，再重新加载
        this.list.clear();
        // data must not be null; an empty list only clears the rows, leaving the empty view
        // visible.
        if (data.size() > 0) {
            this.list.addAll(data);
        }

        // A new adapter is built on each load, binding the map keys id and name that
        // DicThreadQuery fills to the key and name text views.
        this.adapter = new SimpleAdapter(this, this.list,
                R.layout.dic_list_item, new String[]{"id", "name"},
                new int[]{R.id.textViewDicKey, R.id.textViewDicValue});
        this.listViewDic.setAdapter(this.adapter);
    }

    /**
     * 延时触发下拉刷新数据字典
     */
    private void refreshList() {
        // After 500 ms, setRefreshing(true) puts the list into its refreshing state, which calls
        // onPullDownToRefresh and starts a DicThreadQuery.
        this.listViewDic.postDelayed(new Runnable() {

            @Override
            public void run() {
                listViewDic.setRefreshing(true);
            }
        }, 500);

    }

    /**
     * 处理查询数字字典事件
     *
     * @param ea 事件参数
     */
    private void handleEventQuery(EventArgs ea) {
        // 处理不同状态下的代码
        switch (ea.state) {
            case 1:// 开始
                this.progressDlg.setMessage("正在加载...");
                this.progressDlg.show();
                break;

            case 3:// 查询成功
                this.loadList((List) ea.data);
                break;

            case 4:// 查询失败
                MyToast.cs(this, ea.data.toString());
                break;

            case 5:// 结束

                // 刷新事件
                listViewDic.onRefreshComplete();

                if (this.progressDlg.isShowing())// 关闭对话框
                {
                    this.progressDlg.dismiss();
                }
                break;
        }
    }

    /**
     * 处理下载事件
     *
     * @param ea 事件参数
     */
    private void handleEventDown(EventArgs ea) {
        // The end of a download starts a new local query, so downloaded rows reach the list
        // through the normal query path.
        switch (ea.state) {
            case 3:// 下载成功
                this.loadList((List) ea.data);
                break;

            case 5:// 结束
                this.refreshList();
                break;
        }

    }

}
