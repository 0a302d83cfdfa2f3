/*
 * Shows the user's knife purchase records as a paged pull-to-refresh list, and lets each record be
 * opened, uploaded or deleted. Queries and deletes run on SaleThreadQuery and SaleThreadDelete,
 * whose progress comes back as MyEventBus events to onEventMainThread, sorted by code and by
 * state. The fragment registers for those events only while it is not hidden. Row taps and long
 * presses store the row's id and saler name in selectedId and saleName, and every later upload or
 * delete acts on those fields. pageIndex, isListEnd and list carry the paging state between the
 * query events and the footer row.
 */
package com.galnelia.knife.sale;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnelia.api.APIResult;
import com.galnelia.event.EventArgs;
import com.galnelia.event.EventCode;
import com.galnelia.event.MyEventBus;
import com.galnelia.knife.App;
import com.galnelia.knife.R;
import com.galnelia.knife.util.AppLog;
import com.galnelia.upgrade.fast.http.HttpResponse;
import com.galnelia.upgrade.fast.http.OnHttpRequestListener;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyMsgBox;
import com.galnelia.utils.MyToast;
import com.galnelia.utils.MyView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SaleFragment extends Fragment {
    /**
     * Root view, kept so initListView can find its children after onCreateView inflates it.
     */
    private View view = null;
    private TextView textViewLoadMore=null;
    private PullToRefreshListView listViewSale = null;
    private ProgressDialog progressDlg = null;
    private SimpleAdapter adapter = null;
    /**
     * Backs the SimpleAdapter. Page 0 replaces its rows and later pages append to them.
     */
    private List<Map<String, Object>> list = null;
    private boolean isListEnd = false;
    private String selectedId = "";
    private String saleName;
    /**
     * Read by handleEventDelete: true shows the delete progress and error messages, false keeps a
     * delete that follows an upload silent.
     */
    private boolean isShow = true;
    /**
     * Zero-based page last requested. It also decides whether query progress uses the dialog
     * (above 0) or the pull-to-refresh header (0).
     */
    private int pageIndex = 0;
    private static final int MENU_UPLOAD=3;
    private static final int MENU_DELETE=4;
    /**
     * Only checked for null in ListLongListener. The actions themselves use selectedId.
     */
    private Map<String,Object> currentItem=null;
    // 长按弹出框
    private AlertDialog listviewDlg = null;
    private View listViewLongClickView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sale, container, false);
        initView();
        initListView();
        return view;
    }

    @Override
    public void onDestroy() {
        MyEventBus.unregister(this);
        // Closing a dialog that is still showing keeps it from outliving the fragment's window.
        if (progressDlg != null) {
            if (progressDlg.isShowing()) {
                progressDlg.dismiss();
            }
            progressDlg = null;
        }
        list = null;
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Events are received only while the fragment is visible, so showing it again schedules a
        // refresh to catch up on anything missed.
        if (hidden) {
            MyEventBus.unregister(this);
        } else {
            MyEventBus.register(this);
            refreshListView();
            // This runs before the 500 ms delayed setRefreshing in refreshListView, so it clears
            // stale refresh state and does not end the new refresh.
            listViewSale.onRefreshComplete();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Ids 3 and 4 are the cases handled in onContextItemSelected. This menu is only used when
        // the long-press handler returns false.
        menu.add(0,MENU_UPLOAD,0,"上传");
        menu.add(0,MENU_DELETE,0,"删除");
        super.onCreateContextMenu(menu, v, menuInfo);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case MENU_UPLOAD:
                uploadData();
                break;
            case MENU_DELETE:
                deletData();
                break;
        }

        return super.onContextItemSelected(item);
    }

    //删除
    private void deletData(){

        MyMsgBox.confirm(getActivity(), "确定要删除刀具购买信息吗？", "取消", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A manual delete sets isShow so the delete events show progress and errors.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    isShow = true;
                    // selectedId and saleName are read when the confirm button is pressed. A long
                    // press on another row before confirming changes which record is deleted.
                    new SaleThreadDelete(SaleFragment.this.selectedId, SaleFragment.this.saleName,
                            SaleFragment.this.isShow).start();
                }
            }
        });
    }

    // 上传
    private void uploadData() {
        MyMsgBox.confirm(getActivity(), "确定要上传刀具购买信息吗？", "取消", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any other button does nothing.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    saveSaleInfo();
                }
            }
        });
    }


    /**
     * 创建长按操作框
     */
    private void createListViewDialog(Map<String,Object> item) {

        // The dialog and its view are rebuilt on every long press, which replaces the view
        // inflated in initView.
        listviewDlg = new AlertDialog.Builder(getActivity()).create();
        listViewLongClickView = LayoutInflater.from(getActivity()).inflate(
                R.layout.activity_undertake_list_click, null);
        ListLongListener listener = new ListLongListener();
        listViewLongClickView.findViewById(R.id.menu_upload).setOnClickListener(listener);
        listViewLongClickView.findViewById(R.id.menu_del).setOnClickListener(listener);
        listviewDlg.setView(listViewLongClickView, 0, 0, 0, 0);
        currentItem=item;
        listviewDlg.show();
    }

    /**
     * Both buttons act on selectedId. A null currentItem only shows the error toast and leaves the
     * dialog open.
     */
    public class ListLongListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (currentItem==null){
                Toast.makeText(getActivity(),"错误代码 101",Toast.LENGTH_LONG).show();
            }else{
                switch (v.getId()) {
                    case R.id.menu_upload:
                        uploadData();
                        break;
                    case R.id.menu_del:
                        deletData();
                        break;
                }
                listviewDlg.dismiss();
            }
        }
    }


    /***
     * 上传刀具信息
     */
    private void saveSaleInfo() {
        // The dialog comes from initView and is closed in onComplete below.
        progressDlg.setMessage("正在上传...");
        progressDlg.show();
        SaleThreadUpload saleThreadUpload = new SaleThreadUpload(this.selectedId);
        saleThreadUpload.setOnHttpRequestListener(new OnHttpRequestListener() {
            @Override
            public void onSuccess(HttpResponse res) {
                // Two checks: errorCode reports the HTTP exchange, and result.code reports the
                // API's answer parsed from the body. Only both being 0 counts as success.
                if (res.errorCode == 0) {
                    try {
                        APIResult result = MyJson.fromJson(res.result, APIResult.class);
                        if (result.code == 0) {
                            // Set before the delete thread is built and before its events arrive,
                            // so that delete runs without progress or error messages. The record
                            // that was just uploaded is then deleted, and its success state
                            // refreshes the list.
                            isShow = false;
                            AppLog.info("信息上传成功！");
                            MyToast.cl(App.getAppContext(), "购买信息上传成功");
                            new SaleThreadDelete(SaleFragment.this.selectedId, SaleFragment.this.saleName,
                                    SaleFragment.this.isShow).start();
                        } else {
                            MyToast.cs(getActivity(), result.info);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyToast.cs(App.getAppContext(), "购买信息上传失败！");
                    }

                } else {
                    MyToast.cs(getActivity(), "购买信息上传失败！");
                }
            }

            @Override
            public void onProgress(HttpResponse res) {

            }

            @Override
            public void onFailed(HttpResponse res) {
                // Only the toast is needed here, because onComplete closes the progress dialog.
                MyToast.cs(App.getAppContext(), res.errorInfo);

            }

            @Override
            public void onComplete() {
                // This runs after both success and failure, so the dialog opened in saveSaleInfo
                // is always closed here, unless onDestroy has already closed it.
                if (progressDlg != null) progressDlg.dismiss();
            }
        });
        saleThreadUpload.start();
    }

    public void onEventMainThread(EventArgs e) {
        // Delete, query and add events are handled by state. Upload and update events refresh the
        // list for any state.
        if (e.code == EventCode.SALE_DELETE) {
            handleEventDelete(e);
        } else if (e.code == EventCode.SALE_QUERY) {
            handleEventQuery(e);
        }else if (e.code == EventCode.SALE_ADD) {
            hanleEventAdd(e);
        }else if(e.code== EventCode.SALE_UPLOAD||e.code== EventCode.SALE_UPDATE){
            refreshListView();
        }
    }


    private void hanleEventAdd(EventArgs e) {
        // Only state 3 reloads. It goes back to page 0 so the new record is loaded with the first
        // page.
        if (e.state == 3) {
            pageIndex=0;
            refreshListView();
        }
    }

    private void initView() {
        progressDlg = MyView.getProgressDlg(getActivity());
        list = new ArrayList<Map<String, Object>>();
        // Replaced by createListViewDialog on each long press.
        listViewLongClickView = LayoutInflater.from(getActivity()).inflate(
                R.layout.activity_undertake_list_click, null);
    }

    /**
     * 初始化listview
     */
    private void initListView() {
        listViewSale = (PullToRefreshListView) view.findViewById(R.id.listViewSale);
        listViewSale.setEmptyView(view.findViewById(R.id.empty));
        // Only pull-down is enabled. Further pages load through a tap on the footer row, which is
        // why onPullUpToRefresh is empty.
        listViewSale.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        registerForContextMenu(listViewSale);//上下文方法
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);
        listViewSale.getRefreshableView().addFooterView(footerView, null, true);
        // Looked up through the list, so it is found inside the footer added just above.
        textViewLoadMore= (TextView) listViewSale.findViewById(R.id.textViewLoadMore);

        ILoadingLayout startLabels = listViewSale.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在加载...");
        startLabels.setReleaseLabel("放开刷新...");

        listViewSale.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down starts over: the end flag is cleared and page 0 is queried, and that
                // page then replaces list in loadSaleList.
                isListEnd = false;
                pageIndex = 0;
                new SaleThreadQuery(pageIndex).start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        listViewSale.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // 长按弹出菜单
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // HeaderViewListAdapter reports id -1 for header and footer rows, so a long press
                // on the footer is consumed and does nothing.
                if (id < 0) {
                    return true;
                } else {
                    TextView textViewSaleId = (TextView) view.findViewById(R.id.textViewSaleId);
                    TextView textViewSaleName = (TextView) view.findViewById(R.id.textViewSaler);
                    if (textViewSaleId != null) {
                        SaleFragment.this.selectedId = textViewSaleId.getText().toString();
                        SaleFragment.this.saleName = textViewSaleName.getText().toString();
                    }

                    // Returning false lets the context menu registered in initListView appear. On
                    // newer SDKs the custom dialog is shown and the press is consumed.
                    if (Build.VERSION.SDK_INT <= App.LIST_DIALOG_MIN_VERSION) {
                        return false;
                    } else {
                        // The code treats position as one ahead of the data index, so the first
                        // data row, at position 1, maps to list.get(0).
                        createListViewDialog(list.get(position - 1));
                        return true;
                    }

                }
            }
        });

        listViewSale.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击底部“加载更多”
                if (id < 0) {
                    if (isListEnd) {
                        MyToast.bs(getActivity(), "没有更多记录了");
                    }

                    else {
                        // The next page is appended by loadSaleList because pageIndex is now above
                        // 0. For example, going from 0 to 1 queries page 1 and adds its rows after
                        // page 0.
                        pageIndex = pageIndex + 1;
                        new SaleThreadQuery(pageIndex).start();
                    }
                } else {
                    // A normal row opens the details screen with the id that the adapter bound
                    // into textViewSaleId.
                    TextView textViewSaleId = (TextView) view.findViewById(R.id.textViewSaleId);
                    SaleFragment.this.selectedId = textViewSaleId.getText().toString();
                    Intent detailsIntent = new Intent(getActivity(), SaleActivityDetails.class);
                    detailsIntent.putExtra("id", selectedId);
                    startActivity(detailsIntent);
                }
            }
        });

    }

    /**
     * 加载刀具购买记录列表
     */
    private void loadSaleList(List<Map<String, Object>> data) {
        // Page 0 starts a fresh list. Any other page adds to the rows already loaded.
        if (pageIndex == 0) {
            list.clear();
        }
        // An empty page is the only place where this method marks the end of the list. Ending on a
        // partial page is handled in handleEventQuery.
        if (data.size() > 0) {
            list.addAll(data);
        } else {
        	isListEnd=true;
            MyToast.bs(getActivity(), "没有更多记录了");
        }
        // A new adapter is built for every page. Its keys bind id, saler, saleTime, tel and cardId
        // to the row views, and the click handlers read those views back.
        adapter = new SimpleAdapter(getActivity(), list, R.layout.sale_list_item, new String[]{"id", "saler",
                "saleTime", "tel", "cardId"}, new int[]{R.id.textViewSaleId, R.id.textViewSaler,
                R.id.textViewSaleTime, R.id.textViewTel, R.id.textViewCardId
        });
        listViewSale.setAdapter(adapter);
    }
    private void refreshListView(){
    	// setRefreshing(true) puts the list into its refreshing state, which in that library calls
    	// onPullDownToRefresh and reloads page 0.
    	listViewSale.postDelayed(new Runnable() {
            public void run() {
                listViewSale.setRefreshing(true);
            }
        }, 500);
    }


    /**
     * 处理删除购买信息事件
     */
    private void handleEventDelete(EventArgs e) {
        // Only the state 3 refresh always runs. Progress, error text and dismissal all depend on
        // isShow, so a delete that follows an upload only reloads the list.
        switch (e.state) {
            case 1:
                if (isShow) {
                    progressDlg.setMessage("正在删除...");
                    progressDlg.show();
                }
                break;
            case 3:
                refreshListView();
                break;
            case 4:
                if (isShow) {
                    MyToast.cs(getActivity(), e.data.toString());
                }
                break;
            case 5:
                if (isShow) {
                    progressDlg.dismiss();
                }
                break;
        }

    }


    private void handleEventQuery(EventArgs e) {
        switch (e.state) {
            case 1:
                // Later pages show the progress dialog. Page 0 uses the pull-to-refresh header,
                // which state 5 closes.
                if (pageIndex>0){
                    progressDlg.setMessage("正在加载...");
                    progressDlg.show();
                }
                break;
            case 3:
                loadSaleList((List<Map<String, Object>>) e.data);
                break;
            case 4:
                MyToast.cs(getActivity(), e.data.toString());
                break;
            case 5:
                if (pageIndex>0){
                    progressDlg.dismiss();
                }
                else
                    listViewSale.onRefreshComplete();
                if (textViewLoadMore!=null){
                    // A remainder means the last page came back short, so nothing follows. For
                    // example, if PAGE_SIZE were 10, then 25 rows leaves 5 and ends the list. 20
                    // rows leaves 0 and still offers "load more" unless an empty page has already
                    // set isListEnd.
                    if (list.size()%SaleDao.PAGE_SIZE>0){
                        isListEnd=true;
                        textViewLoadMore.setText("已加载"+list.size()+"条，没有更多记录了");
                    }else{
                        if(isListEnd){
                            textViewLoadMore.setText("已加载"+list.size()+"条，没有更多记录了");
                        }else{
                            textViewLoadMore.setText("已加载" + list.size() + "条，点击加载更多");
                        }
                    }
                }
                break;
        }

    }

}
