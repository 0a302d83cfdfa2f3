package com.galnelia.upgrade.fast;

/**
 * 升级监听接口
 * 
 * reqType：1 版本检测（onSuccess的res为版本文件内容），2 下载（onProgress的res为“NN%”）。
 *
 */
public interface OnUpgradeListener {
	void onSuccess(int reqType, String res);
	void onFailed(int reqType, String errMsg);
	void onComplete(int reqType);
	void onProgress(int reqType, String res);
}
