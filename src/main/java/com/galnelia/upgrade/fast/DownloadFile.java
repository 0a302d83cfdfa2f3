package com.galnelia.upgrade.fast;

import android.content.Context;

import com.galnelia.upgrade.fast.utils.MyFile;

/**
 * 升级包下载：保存到下载目录（{@link MyFile#getDownloadPath()}）下的apkName
 *
 */
public class DownloadFile extends com.galnelia.knife.util.DownloadFile {

	public DownloadFile(Context context, String fileUrl, String apkName) {

		super(context, fileUrl, MyFile.getDownloadPath() + apkName);
	}
}
