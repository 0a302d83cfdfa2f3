/*
 * Shows system log entries in a pull-to-refresh list with a tap-to-load-more footer. Each search
 * runs on a LogThreadSearch thread given the shared filter, and its results come back as
 * LOG_SEARCH events on the main thread: state 3 carries a page of rows, state 4 an error text, and
 * state 5 marks the end of a request. A pageIndex of 0 means a fresh load that clears the list and
 * sets the adapter, while higher values append. The static filter is changed in place by
 * pull-down, footer taps and the result returned from LogActivitySearch.
 */
package com.galnelia.knife.log;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 系统日志列表
 */
public class LogActivityList extends BaseActivity
{
    /**
     * Static and shared by every search thread started here; it is recreated in initView and
     * nulled in onDestroy.
     */
    private static LogFilter filter = null;

    private TextView textViewLoadMore = null;
    private PullToRefreshListView listViewLog = null;
    /**
     * Becomes true when a page returns fewer than 20 rows or none, and is reset on every
     * pull-down.
     */
    private boolean isListEnd = false;
    private SimpleAdapter adapter = null;
    private List<Map<String, Object>> list = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
        initListView();
    }

    @Override
    protected void onDestroy()
    {
        MyEventBus.unregister(this);
        filter = null;
        list = null;
        adapter = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.topbar_log_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_search:
                Intent searchIntent = new Intent(this, LogActivitySearch.class);
                // The current time and level are passed along so the search screen opens
                // prefilled; request code 0 identifies its reply.
                searchIntent.putExtra("time", filter.startTime);
                searchIntent.putExtra("level", filter.logLevel);
                startActivityForResult(searchIntent, 0);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data)
    {
        if (reqCode == 0 && resCode == RESULT_OK)
        {
            // The new criteria replace the old ones in the shared filter, and page 0 is set so the
            // refresh that follows starts a fresh list instead of appending.
            filter.startTime = data.getExtras().getString("time");
            filter.logLevel = data.getExtras().getInt("level");
            filter.pageIndex = 0;
            listViewLog.setRefreshing(true);
        }
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(EventArgs e)
    {
        if (e.code == EventCode.LOG_SEARCH)
        {
            switch (e.state)
            {
                // The cast is unchecked; the search thread is expected to send a list of row maps
                // under state 3.
                case 3:
                    loadLogList((List<Map<String, Object>>) e.data);
                    break;
                case 4:
                    MyToast.cs(this, e.data.toString());
                    break;
                case 5:
                    // State 5 ends each request: it stops the refresh spinner and rewrites the
                    // footer with the row count and whether more can be loaded.
                    listViewLog.onRefreshComplete();
                    if (textViewLoadMore != null)
                    {
                        if (isListEnd)
                        {
                            textViewLoadMore.setText("已加载 " + list.size() + " 条," + "没有更多记录了");
                        }
                        else
                        {
                            textViewLoadMore.setText("已加载 " + list.size() + " 条," + "点击加载更多");
                        }
                    }
                    break;
            }
        }
    }

    private void initView()
    {
        setContentView(R.layout.activity_log_list);
        MyEventBus.register(this);
        actionBar.setTitle("系统日志");
        actionBar.setDisplayHomeAsUpEnabled(true);
        filter = new LogFilter();
        filter.reset();
        list = new ArrayList<Map<String, Object>>();
    }

    private void initListView()
    {
        listViewLog = (PullToRefreshListView) findViewById(R.id.listViewLog);
        listViewLog.setEmptyView(findViewById(R.id.empty));
        listViewLog.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The footer is added as a selectable row; ListView reports an id of -1 for it, and the
        // item click handler tests for that.
        View footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        listViewLog.getRefreshableView().addFooterView(footerView, null, true);
        textViewLoadMore = (TextView) listViewLog.findViewById(R.id.textViewLoadMore);
        ILoadingLayout startLabels = listViewLog.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在加载...");
        startLabels.setReleaseLabel("放开刷新...");
        // Half a second after creation, the list is put into its refreshing state, which runs
        // onPullDownToRefresh and so performs the first load.
        listViewLog.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                listViewLog.setRefreshing(true);
            }
        }, 500);
        listViewLog.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                isListEnd = false;
                // A pull-down always restarts at page 0, so loadLogList clears the old rows.
                filter.pageIndex = 0;
                new LogThreadSearch(filter).start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
            }
        });
        listViewLog.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 点击底部的"加载更多"
                if (id < 0)
                {
                    if (isListEnd)
                    {
                        MyToast.bs(LogActivityList.this, "没有更多记录了");
                    }
                    else
                    {
                        // The page index is advanced in the shared filter before the thread
                        // starts, so the thread fetches the next page and loadLogList appends it.
                        filter.pageIndex++;
                        new LogThreadSearch(filter).start();
                    }
                }
            }
        });
    }

    private void loadLogList(List<Map<String, Object>> data)
    {
        // Example: page 0 returns 20 rows, so the list holds 20 and more may follow. Page 1 then
        // returns 7 rows, giving 27 in total, and because 7 is under 20 isListEnd is set; the
        // footer then reads that 27 were loaded and no more remain.
        if (filter.pageIndex == 0)
        {
            list.clear();
        }
        if (data.size() > 0)
        {
            list.addAll(data);
            if (data.size() < 20)
            {
                isListEnd = true;
            }
        }
        else
        {
            isListEnd = true;
            MyToast.bs(this, "没有更多记录了");
        }
        // Appended pages only need the existing adapter refreshed; this relies on an earlier
        // page-0 load having created it.
        if (filter.pageIndex > 0)
        {
            adapter.notifyDataSetChanged();
        }
        else
        {
            listViewLog.setAdapter(getAdapter());
        }
    }

    private SimpleAdapter getAdapter()
    {
        // The adapter is created once and bound to the same list object, so clearing or adding to
        // list changes what it shows.
        if (adapter == null)
        {
            adapter = new SimpleAdapter(this, list, R.layout.log_list_item, new String[]
            {
                    "time", "level", "content"
            }, new int[]
            {
                    R.id.textViewLogTime, R.id.textViewLogLevel, R.id.textViewLogContent
            });
        }
        return adapter;
    }
}
