/*
 * Activates the device by running RegisterThread and handling its reply on the listener, showing a
 * progress dialog from start to completion. A successful reply is parsed twice: first the outer
 * APIResult, then its result string as a map of registration fields. The map is either saved into
 * SettingsLogin and Settings, or, when the returned company differs from that of a logged-in user,
 * used to force a logout.
 */
package com.galnelia.knife.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.galnelia.api.APIResult;
import com.galnelia.knife.home.MainActivity;
import com.galnelia.knife.login.LoginActivity;
import com.galnelia.knife.net.RegisterThread;
import com.galnelia.knife.settings.Settings;
import com.galnelia.knife.settings.SettingsLogin;
import com.galnelia.upgrade.fast.http.HttpResponse;
import com.galnelia.upgrade.fast.http.OnHttpRequestListener;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyLog;
import com.galnelia.utils.MyMsgBox;
import com.galnelia.utils.MyToast;

import java.util.Map;

/**
 * Description：企业激活或注册工具类
 */
public class RegisterUtils {

    /**
     * context must be the MainActivity when a user is logged in, because the re-login path casts
     * it to one. The call returns after starting the thread, and the dialog is dismissed in
     * onComplete.
     */
    public static void register(final ProgressDialog progressDlg, final Context context) {
        progressDlg.setMessage("正在激活...");
        progressDlg.show();
        RegisterThread register = new RegisterThread();
        register.setOnHttpRequestListener(new OnHttpRequestListener() {
            @Override
            public void onSuccess(HttpResponse res) {
                try {
                    // A non-zero errorCode reaching onSuccess is ignored without any message.
                    if (res.errorCode == 0) {
                        APIResult result = MyJson.fromJson(res.result, APIResult.class);
                        if (result.code == 0) {
                            Map<String, String> regInfo = MyJson.fromJson(result.result, Map.class);
                            if (regInfo != null) {
                                // The re-login prompt appears only when the user is logged in and
                                // the stored company id differs from the returned one. A user who
                                // is not logged in simply takes the returned company's details.
                                if (!SettingsLogin.getCompanyId().equals(regInfo.get("companyId")) &&
                                        SettingsLogin.isLogin()) {
                                    MyMsgBox.info(context, "本企业不存在该用户，请重新登录", "重新登录", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SettingsLogin.logout();
                                            MainActivity activity = (MainActivity) context;
                                            context.startActivity(new Intent(activity, LoginActivity.class));
                                            activity.finish();
                                        }
                                    });
                                } else {
                                    SettingsLogin.setCompanyId(regInfo.get("companyId"));
                                    SettingsLogin.setCompanyName(regInfo.get("companyName"));
                                    SettingsLogin.setCompanyState(regInfo.get("companyState"));
                                    SettingsLogin.setOrgId(regInfo.get("orgId"));
                                    SettingsLogin.setDeviceNum(regInfo.get("deviceNum"));
                                    SettingsLogin.setUpgradeURL(regInfo.get("UpgradeURL"));
                                    SettingsLogin.setInsideId(regInfo.get("insideId"));
                                    // OCR permission is switched on by every successful
                                    // activation, whatever the reply contains.
                                    SettingsLogin.setPermissionOcr("1");
                                    //保存OCR配置
                                    Settings.setOcrTel(regInfo.get("ocrTel"));
                                    Settings.setOcrSN(regInfo.get("ocrSN"));
                                    MyMsgBox.info(context, "激活成功，现在可以使用了");
                                }
                            } else {
                                MyToast.cs(context, "没有找到企业注册信息，请先注册企业信息！");
                            }
                        } else {
                            MyMsgBox.info(context, result.info);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(HttpResponse res) {

            }

            @Override
            public void onFailed(HttpResponse res) {
                // Shows the error text and logs the whole response as JSON.
                MyToast.cs(context, res.errorInfo);
                MyLog.error(MyJson.toJson(res));
            }

            @Override
            public void onComplete() {
                // The isShowing check makes the dismissal harmless if the dialog was already
                // closed.
                if (progressDlg.isShowing()) {
                    progressDlg.dismiss();
                }
            }
        });
        register.start();
    }
}
