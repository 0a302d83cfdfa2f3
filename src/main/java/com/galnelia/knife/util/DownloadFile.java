/*
 * Downloads one URL to a given file name through HttpRequestThread; downloadAsync prints, never
 * rethrows, any exception raised when starting.
 */
package com.galnelia.knife.util;

import android.content.Context;

//文件下载
public class DownloadFile extends HttpRequestThread {
	private String fileUrl;
	private String saveAsFileName;
	
	public DownloadFile(Context context, String fileUrl, String saveAsFileName){
		super(context);
		this.fileUrl = fileUrl;
		this.saveAsFileName = saveAsFileName;
	}
	
	// 异步下载
	public void downloadAsync(){
		try {
			downloadFileAsync(fileUrl, saveAsFileName);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}
}
