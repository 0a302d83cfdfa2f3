package com.galnelia.upgrade.fast;

import android.content.Context;
import android.content.DialogInterface;

import com.galnelia.knife.util.AppUpgradeUtils;
import com.galnelia.upgrade.fast.http.HttpRequestThread;
import com.galnelia.upgrade.fast.http.HttpResponse;
import com.galnelia.upgrade.fast.http.OnHttpRequestListener;
import com.galnelia.upgrade.fast.models.LastVersionInfo;
import com.galnelia.upgrade.fast.utils.MyFile;
import com.galnelia.upgrade.fast.utils.MyUtils;

/**
 * 应用升级
 * 
 * detect读取服务器上的版本文件；showUpgradeMsgBox询问用户后下载同目录下的安装包并启动安装。
 * 结果经{@link OnUpgradeListener}在调用线程（主线程）中返回，reqType 1为检测，2为下载。
 *
 */
public class UpgradeHelper {

	public static final int REQ_DETECT = 1;
	public static final int REQ_DOWNLOAD = 2;

	private Context context = null;
	private String detectUrl = "";
	private OnUpgradeListener listener = null;

	public UpgradeHelper(Context context) {

		this.context = context;
	}

	/**
	 * Read when each callback is delivered, so it may be set right after detect.
	 */
	public void setOnUpgradeListener(OnUpgradeListener listener) {

		this.listener = listener;
	}

	/**
	 * GETs the version file in the background. A bad or empty url ends in onFailed.
	 */
	public void detect(String url) {

		this.detectUrl = url;
		DetectThread thread = new DetectThread(context, url);
		thread.setOnHttpRequestListener(new Relay(REQ_DETECT));
		thread.start();
	}

	/**
	 * Compares dotted version numbers part by part, a missing part counting as 0: positive when
	 * newVer is the later one, 0 when equal, negative otherwise.
	 */
	public int cmpVersions(String newVer, String curVer) {

		String[] a = newVer.split("\\.");
		String[] b = curVer.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int d = versionPart(a, i) - versionPart(b, i);
			if (d != 0)
				return d > 0 ? 1 : -1;
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {

		String digits = i < parts.length ? parts[i].replaceAll("[^0-9]", "") : "";
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}

	/**
	 * On "立即升级" downloads appName from the folder of the version file, then installs it.
	 */
	public void showUpgradeMsgBox(final LastVersionInfo info) {

		String content = "版本号: V" + info.version + "\n\n" + info.note;
		MyUtils.confirmDialog(context, "发现新版本", content, "立即升级", "以后再说",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						download(info.appName);
					}
				}, null);
	}

	private void download(String appName) {

		String fileUrl = detectUrl.substring(0, detectUrl.lastIndexOf("/")) + "/" + appName;
		final String apkFile = MyFile.getDownloadPath() + appName;

		DownloadFile downloadFile = new DownloadFile(context, fileUrl, appName);
		downloadFile.setOnHttpRequestListener(new Relay(REQ_DOWNLOAD) {

			@Override
			public void onComplete() {

				super.onComplete();
				if (!failed)
					AppUpgradeUtils.installApk(apkFile, context);
			}
		});
		downloadFile.downloadAsync();
	}

	/**
	 * Hands HTTP callbacks on to the upgrade listener with the request type.
	 */
	private class Relay implements OnHttpRequestListener {

		private final int reqType;
		protected boolean failed = false;

		Relay(int reqType) {

			this.reqType = reqType;
		}

		@Override
		public void onSuccess(HttpResponse res) {

			if (listener != null)
				listener.onSuccess(reqType, res.result);
		}

		@Override
		public void onProgress(HttpResponse res) {

			if (listener != null)
				listener.onProgress(reqType, res.result);
		}

		@Override
		public void onFailed(HttpResponse res) {

			failed = true;
			if (listener != null)
				listener.onFailed(reqType, res.errorInfo);
		}

		@Override
		public void onComplete() {

			if (listener != null)
				listener.onComplete(reqType);
		}
	}

	private static class DetectThread extends HttpRequestThread {

		private final String url;

		DetectThread(Context context, String url) {

			super(context);
			this.url = url;
		}

		@Override
		public void run() {

			super.run();
			try {
				get(url);
			} catch (Exception x) {
				// get has already reported onFailed and onComplete.
				x.printStackTrace();
			}
		}
	}
}
