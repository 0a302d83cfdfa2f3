/*
 * Holds the fields of the server's version file; each starts as "", so a key missing from the JSON
 * leaves an empty string rather than null.
 */
package com.galnelia.upgrade.fast.models;

/**
 * 最新版本信息（服务器版本文件的JSON：version、note、appName）
 *
 */
public class LastVersionInfo {

	public String version = "";
	public String note = "";
	/**
	 * The APK's file name, beside the version file on the server.
	 */
	public String appName = "";
}
