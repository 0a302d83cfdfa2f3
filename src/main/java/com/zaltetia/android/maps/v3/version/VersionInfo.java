package com.zaltetia.android.maps.v3.version;

/**
 * 版本信息接口。
 *
 */
public interface VersionInfo extends Comparable<VersionInfo>{
	/**
	 * 获取版本名。
	 */
	String getVersionName();
	
	/**
	 * 获取版本描述信息。
	 */
	String[] getDescriptions();
	
	/**
	 * 获取版本纠正条目。
	 */
	String[] getErrors();
	
	/**
	 * 获取版本类型信息。
	*/
	String getVersionType();	
}
