/*
 * Checks a remote address for a newer app version, downloads the package and launches the system
 * installer. detectUpgrade creates an UpgradeHelper, asks it to query the upgrade URL stored in
 * SettingsLogin, and reacts through an OnUpgradeListener. A version response is compared with the
 * running version, and download progress updates the shared ProgressDialog. The static helpers
 * give a forced path: a dialog whose button builds the package URL, downloads it and installs it
 * on completion.
 */
package com.galnelia.knife.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galnelia.knife.App;
import com.galnelia.knife.settings.SettingsLogin;
import com.galnelia.upgrade.fast.OnUpgradeListener;
import com.galnelia.upgrade.fast.UpgradeHelper;
import com.galnelia.upgrade.fast.http.HttpResponse;
import com.galnelia.upgrade.fast.http.OnHttpRequestListener;
import com.galnelia.upgrade.fast.models.LastVersionInfo;
import com.galnelia.upgrade.fast.utils.MyFile;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyToast;

import java.io.File;

public class AppUpgradeUtils {
	private UpgradeHelper upgradeHelper = null;
	private Context mContext = null;
	private ProgressDialog progressDlg = null;
	/**
	 * When true the check runs quietly: no progress dialog, no empty-URL toast and no
	 * already-latest toast.
	 */
	private boolean isBackground = false;
	
	public AppUpgradeUtils(Context mContext, ProgressDialog progressDlg, boolean isBackground){
		this.mContext = mContext;
		this.progressDlg = progressDlg;
		this.isBackground = isBackground;
	}

	public void detectUpgrade(){
		upgradeHelper = new UpgradeHelper(mContext);

    	if(upgradeHelper != null){
    		if("".equals(SettingsLogin.getUpgradeLoginUrl()) && !isBackground){
    			MyToast.cs(mContext, "升级地址为空，请软件注册！");
    		}
    		else {
    			if(!isBackground){
		    		progressDlg.setMessage("正在检测新版本...");
		    		progressDlg.show();
    			}
	    		upgradeHelper.detect(SettingsLogin.getUpgradeLoginUrl());
    		}
    	}
    	
    	upgradeHelper.setOnUpgradeListener(new OnUpgradeListener(){
			@Override
			public void onSuccess(int reqType, String res) {
				// 2: 下载请求
				if(reqType == 2){
					progressDlg.setMessage("正在下载[" + "0%]...");
					progressDlg.show();
				}
				else {
					try {
						// Any response other than a download is parsed as version JSON; parse or
						// comparison failures are printed and otherwise ignored.
						LastVersionInfo lastVersion = MyJson.fromJson(res, LastVersionInfo.class);
						String curVersion = App.getVersion();
						// The upgrade box appears only when cmpVersions returns a positive value
						// for the remote version against App.getVersion().
						if(upgradeHelper.cmpVersions(lastVersion.version, curVersion) > 0){
							upgradeHelper.showUpgradeMsgBox(lastVersion);
						}
						else if(!isBackground){
							MyToast.cs(mContext, "已经是最新版本");
						}
					} catch (Exception x) {
						x.printStackTrace();
					}
				}
			}

			@Override
			public void onFailed(int reqType, String errMsg) {
			}

			@Override
			public void onComplete(int reqType) {
				// Dismissed for every request type, including background checks where it was never
				// shown.
				progressDlg.dismiss();
			}

			@Override
			public void onProgress(int reqType, String res) {
				if(reqType == 2){
					// res is shown verbatim inside the brackets, replacing the initial 0% text.
					progressDlg.setMessage("正在下载[" + res + "]...");
				}
			}
    		
    	});
	}
	
	
	public static void showForceUpgradeMsgBox(final LastVersionInfo lastVersionInfo, final Context context, final ProgressDialog progressDlg){
		String content = "版本号: V" + lastVersionInfo.version + "\n\n" + lastVersionInfo.note;
		confirmDialog(context, "发现新版本，请立即升级", content, "立即升级", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The package sits in the same directory as the detection URL: everything after
				// the last '/' is replaced by appName, e.g. "a/b/check" with "knife.apk" gives
				// "a/b/knife.apk".
				String detectUrl = SettingsLogin.getUpgradeLoginUrl();
				// App下载地址
				
				String fileUrl = detectUrl.substring(0, detectUrl.lastIndexOf("/")) + "/" + lastVersionInfo.appName;
				
				downLoadApk(context, progressDlg, fileUrl, lastVersionInfo.appName);
			}
		}, null);
	}
	
	// 下载App
	public static void downLoadApk(final Context context, final ProgressDialog progressDlg, final String url, final String apkName){
		com.galnelia.upgrade.fast.DownloadFile downloadFile = new com.galnelia.upgrade.fast.DownloadFile(context, url, apkName);
		downloadFile.setOnHttpRequestListener(new OnHttpRequestListener(){

			@Override
			public void onSuccess(HttpResponse res) {
				progressDlg.setMessage("正在下载[" + "0%]...");
				progressDlg.show();
			}

			@Override
			public void onProgress(HttpResponse res) {
				progressDlg.setMessage("正在下载[" + res.result + "]...");
			}

			@Override
			public void onFailed(HttpResponse res) {
				MyToast.cs(context, "软件下载失败，请稍后重试");
			}

			@Override
			public void onComplete() {
				// Installs from MyFile.getDownloadPath() plus the same apkName given to
				// DownloadFile, so both must name the same file.
				progressDlg.dismiss();
    			//安装APP
				installApk(MyFile.getDownloadPath() + apkName, context);
			}
		});	
		downloadFile.downloadAsync();	
	}

	// 安装App
	public static void installApk(String apkFileName, Context context) {
		// Does nothing if the file is absent; FLAG_ACTIVITY_NEW_TASK lets the installer start from
		// a non-activity context.
		if(MyFile.isExistFile(apkFileName)){
			File file = new File(apkFileName);
			Intent intent = new Intent();
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setAction(Intent.ACTION_VIEW);
	        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			context.startActivity(intent);	
		}
	}
	
	// 确认消息框
	public static void confirmDialog(Context context, String title, String message, String okButtonText, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener){
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(title);
		alertDlg.setMessage(message);
		alertDlg.setPositiveButton(okButtonText, okListener);
		// Not cancelable, so back or outside taps cannot close it; only the positive button
		// dismisses it.
		alertDlg.setCancelable(false);
		alertDlg.show();
	}
}
