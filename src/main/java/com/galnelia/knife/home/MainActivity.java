/*
 * Hosts the app's main screen, where three fragments declared in the layout (home, sale, settings)
 * are switched by hiding all three and showing one. The bottom-bar styling and the action bar
 * title and menu follow whichever tab is chosen. When started with the isLogin extra, the bottom
 * bar is hidden and only the settings fragment is shown. onCreate builds the views, picks the
 * starting fragment, registers for connectivity broadcasts and starts a cleanup thread; AUTO_CLEAN
 * events arrive on the main thread through the event bus. Two back presses within two seconds end
 * the process.
 */
package com.galnelia.knife.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnelia.event.EventArgs;
import com.galnelia.event.EventCode;
import com.galnelia.event.MyEventBus;
import com.galnelia.knife.BaseActivity;
import com.galnelia.knife.R;
import com.galnelia.knife.sale.SaleActivityAdd;
import com.galnelia.knife.user.UserActivityAdd;
import com.galnelia.knife.util.CompanyState;
import com.galnelia.upgrade.fast.UpgradeHelper;
import com.galnelia.utils.MyResources;
import com.galnelia.utils.MyToast;
import com.galnelia.utils.MyView;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Tab indices serve both as slots in the fragments array and as cases in every tab switch, so
     * they must stay 0 to 2.
     */
    private static final int TAB_HOME = 0;
    private static final int TAB_SALE = 1;
    private static final int TAB_SETTING = 2;
    /**
     * Static, so the flag is shared by every instance of this activity; a Timer resets it two
     * seconds after the first back press.
     */
    private static Boolean isExit = false;

    /**
     * Stays null until onCreateOptionsMenu runs, and setActionBarMenu does nothing while it is
     * null.
     */
    private Menu actionBarMenu = null;
    private ProgressDialog progressDlg = null;
    private String appName = "";

    private Fragment[] fragments = null;
    private FragmentManager fragmentMgr = null;
    private FragmentTransaction fragmentTrans = null;

    private ImageButton btnHome;
    private ImageButton btnSale;
    private ImageButton btnSetting;
    private TextView textViewHome;
    private TextView textViewSale;
    private TextView textViewSetting;
    private LinearLayout linearLayoutTabHome;
    private LinearLayout linearLayoutTabSale;
    private LinearLayout linearLayoutTabSetting;
    private UpgradeHelper upgradeHelper = null;

    private IntentFilter intentFilter;
    private NetBroadcastReceiver broadcastReceiver;

    private LinearLayout llMainBottomBar = null;

    // 从登录界面打开的主界面，不用底部三个按钮跳转，界面上只留下系统设置界面
    private boolean isLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A true isLogin extra puts the screen into settings-only mode, and the up arrow enabled
        // here closes the activity through android.R.id.home.
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        if (isLogin)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Order matters: initFragement and setFragmentIndicator use the buttons, labels and bottom
        // bar that initView looks up, so views must be bound first.
        initView();               // 初始化界面
        initFragement();          // 初始化Fragment
        registBroadcastReceiver();// 注册广播接收器，接收网络状态变更广播，更新软件时用到
        new AutoCleanThread().start(); // 自动清理
    }

    private void initView()
    {
        setContentView(R.layout.activity_main);

        btnHome = (ImageButton) findViewById(R.id.btnHome);
        btnSale = (ImageButton) findViewById(R.id.btnSale);
        btnSetting = (ImageButton) findViewById(R.id.btnSetting);

        textViewHome = (TextView) findViewById(R.id.textViewHome);
        textViewSale = (TextView) findViewById(R.id.textViewSale);
        textViewSetting = (TextView) findViewById(R.id.textViewSetting);

        llMainBottomBar = (LinearLayout) findViewById(R.id.llMainBottomBar);

        linearLayoutTabHome = (LinearLayout) findViewById(R.id.linearLayoutTabHome);
        linearLayoutTabSale = (LinearLayout) findViewById(R.id.linearLayoutTabSale);
        linearLayoutTabSetting = (LinearLayout) findViewById(R.id.linearLayoutTabSetting);
        linearLayoutTabHome.setOnClickListener(this);
        linearLayoutTabSale.setOnClickListener(this);
        linearLayoutTabSetting.setOnClickListener(this);

        appName = MyResources.getStrings(this, R.string.app_name);
        actionBar.setTitle(appName);

        progressDlg = MyView.getProgressDlg(this);

        // Registering here, before the cleanup thread starts in onCreate, lets this activity
        // receive the thread's AUTO_CLEAN events.
        MyEventBus.register(this);
        CompanyState.alert(this);
    }

    private void initFragement()
    {
        // The fragments are found in the layout rather than created, so all three exist at once
        // and are only hidden or shown.
        fragments = new Fragment[3];
        fragmentMgr = getSupportFragmentManager();
        fragments[TAB_HOME] = fragmentMgr.findFragmentById(R.id.fragement_home);
        fragments[TAB_SALE] = fragmentMgr.findFragmentById(R.id.fragement_sale);
        fragments[TAB_SETTING] = fragmentMgr.findFragmentById(R.id.fragement_setting);
        if (isLogin)
        {
            // In login mode the bottom bar is removed, so settings is the only reachable fragment
            // and the title is set by hand.
            llMainBottomBar.setVisibility(View.GONE);
            setFragmentIndicator(TAB_SETTING);
            actionBar.setTitle("设置");
        }
        else
        {
            setFragmentIndicator(TAB_HOME);
        }
    }

    private void registBroadcastReceiver()
    {
        broadcastReceiver = new NetBroadcastReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void setFragmentIndicator(int tabIndex)
    {
        // All three fragments are hidden and the chosen one is shown in one committed transaction;
        // an index outside 0 to 2 throws when the array is read.
        fragmentTrans = fragmentMgr.beginTransaction()
                .hide(fragments[TAB_HOME])
                .hide(fragments[TAB_SALE])
                .hide(fragments[TAB_SETTING]);
        fragmentTrans.show(fragments[tabIndex]).commit();

        // Every tab is first reset to its normal icon, text colour and unselected state, so only
        // the tab picked in the switch below ends up highlighted.
        btnHome.setImageResource(R.drawable.tab_home_normal);
        btnSale.setImageResource(R.drawable.tab_sale_normal);
        btnSetting.setImageResource(R.drawable.tab_setting_normal);

        textViewHome.setTextColor(getResources().getColor(R.color.text_normal));
        textViewSale.setTextColor(getResources().getColor(R.color.text_normal));
        textViewSetting.setTextColor(getResources().getColor(R.color.text_normal));

        linearLayoutTabHome.setSelected(false);
        linearLayoutTabSale.setSelected(false);
        linearLayoutTabSetting.setSelected(false);

        switch (tabIndex)
        {
            case TAB_HOME:
                btnHome.setImageResource(R.drawable.tab_home_pressed);
                textViewHome.setTextColor(getResources().getColor(R.color.withe));
                linearLayoutTabHome.setSelected(true);
                break;
            case TAB_SALE:
                btnSale.setImageResource(R.drawable.tab_sale_pressed);
                textViewSale.setTextColor(getResources().getColor(R.color.withe));
                linearLayoutTabSale.setSelected(true);
                break;
            case TAB_SETTING:
                btnSetting.setImageResource(R.drawable.tab_setting_pressed);
                textViewSetting.setTextColor(getResources().getColor(R.color.withe));
                linearLayoutTabSetting.setSelected(true);
                break;
        }
    }

    /**
     * EventBus订阅者的事件处理函数，该函数运行在main线程
     */
    public void onEventMainThread(EventArgs e)
    {
        // State 1 opens the progress dialog, state 2 replaces its message with the text of e.data,
        // and state 5 closes it and unregisters this activity, so no later events of any code
        // reach it; other states are ignored.
        if (e.code == EventCode.AUTO_CLEAN)
        {
            switch (e.state)
            {
                case 1:
                    progressDlg.setMessage("正在自动清理...");
                    progressDlg.show();
                    break;
                case 2:
                    progressDlg.setMessage(e.data.toString());
                    break;
                case 5:
                    progressDlg.dismiss();
                    MyEventBus.unregister(this);
                    break;
            }
        }
    }

    /**
     * 重写该函数，处理连续按两次"后退键"退出程序的情况
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // For the back key super is never called, so the default back handling is skipped and
        // exitBy2Click decides what happens; every other key goes to super.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            exitBy2Click();
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 连续按两次"后退键"退出程序
     */
    private void exitBy2Click()
    {
        Timer timer = null;
        // Example: a press at 0 s sets the flag and shows the toast; a second press at 1.5 s finds
        // it true and exits. If the second press comes at 2.5 s, the timer has already cleared the
        // flag, so it only shows the toast again.
        if (isExit == false)
        {
            // 第一次按后退键后，2秒后将isExit重置为false
            isExit = true;
            MyToast.cs(this, "再按一次退出" + getResources().getString(R.string.app_name));
            timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    isExit = false;
                }
            }, 2000);
        }
        else
        {
            // 从MainActivity开始回退到所有的界面，结束所有的界面
            finish();
            // finish alone would only close this activity; System.exit then ends the whole
            // process.
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Both the receiver and the bus registration made in onCreate are released here; the
        // dialog is closed if it is showing so the window is not left attached.
        MyEventBus.unregister(this);
        unregisterReceiver(broadcastReceiver);
        if (upgradeHelper != null)
        {
            upgradeHelper = null;
        }
        if (progressDlg != null)
        {
            if (progressDlg.isShowing())
            {
                progressDlg.dismiss();
            }
            progressDlg = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is kept so that setActionBarMenu can swap its items when the tab changes. In
        // login mode nothing is inflated, leaving the settings screen with no menu items.
        actionBarMenu = menu;
        // 如果是以登录界面打开主界面的，则在界面上只显示系统设置界面
        if (!isLogin)
        {
            getMenuInflater().inflate(R.menu.topbar_user_menu, actionBarMenu);
        }
        return super.onCreateOptionsMenu(actionBarMenu);
    }

    @Override
    public void onClick(View v)
    {
        // Each tab click runs the same steps: switch the fragment, set the title, show the home
        // icon only on the home tab, and rebuild the menu for that tab.
        switch (v.getId())
        {
            case R.id.linearLayoutTabHome:
                setFragmentIndicator(TAB_HOME);
                actionBar.setTitle(appName);
                actionBar.setDisplayShowHomeEnabled(true);
                setActionBarMenu(TAB_HOME);
                break;
            case R.id.linearLayoutTabSale:
                setFragmentIndicator(TAB_SALE);
                actionBar.setTitle("刀具购买信息管理");
                actionBar.setDisplayShowHomeEnabled(false);
                setActionBarMenu(TAB_SALE);
                break;
            case R.id.linearLayoutTabSetting:
                setFragmentIndicator(TAB_SETTING);
                actionBar.setTitle("设置");
                actionBar.setDisplayShowHomeEnabled(false);
                setActionBarMenu(TAB_SETTING);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Up is enabled only in login mode, so this finish returns to the screen that opened
            // MainActivity.
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_add:
                // menu_add is inflated only while the sale tab is shown, and menu_add_user only on
                // the home tab.
                startActivity(new Intent(this, SaleActivityAdd.class));
                break;
            case R.id.menu_add_user:
                startActivity(new Intent(this, UserActivityAdd.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 切换到界面时，改变ActionBar上的菜单
     *
     * @param tabIndex 当前显示的TAB的索引号
     */
    private void setActionBarMenu(int tabIndex)
    {
        // The menu is cleared and then refilled: home gets the user menu, sale gets the add menu,
        // and settings is left empty.
        if (actionBarMenu != null)
        {
            actionBarMenu.clear();
            switch (tabIndex)
            {
                case TAB_HOME:
                    getMenuInflater().inflate(R.menu.topbar_user_menu, actionBarMenu);
                    break;
                case TAB_SALE:
                    getMenuInflater().inflate(R.menu.add_menu, actionBarMenu);
                    break;
                case TAB_SETTING:
                    break;
            }
        }
    }

    /**
     * Exposes whether the activity was opened in settings-only login mode.
     */
    public boolean isLogin()
    {
        return isLogin;
    }
}
