/*
 * Reacts to the connectivity broadcasts that MainActivity registers for: each time the network is
 * reported available, it runs an upgrade check.
 */
package com.galnelia.knife.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnelia.knife.util.AppUpgradeUtils;
import com.galnelia.knife.util.NetworkUtils;
import com.galnelia.utils.MyView;

/**
 * 网络变更处理，当网络变更时，自动检测版本升级
 */
public class NetBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 网络可用
        if (NetworkUtils.isNetAvaliable(context) == true)
        {
            // Each broadcast received while connected builds a new checker and progress dialog, so
            // repeated network changes repeat the check.
            AppUpgradeUtils appUpgradeUtils = new AppUpgradeUtils(context,
                    MyView.getProgressDlg(context), true);
            appUpgradeUtils.detectUpgrade();
        }
    }
}
