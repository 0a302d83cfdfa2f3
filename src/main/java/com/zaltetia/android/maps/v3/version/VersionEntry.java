/*
 * Mutable release record whose name and type are fixed at construction. Description and correction
 * lines are appended afterwards in call order and read back through the VersionInfo interface as
 * newly built arrays.
 */
package com.zaltetia.android.maps.v3.version;

import java.util.ArrayList;

/**
 * 版本信息。
 *
 */
class VersionEntry implements VersionInfo{
	/**
	 * 版本名称，例如：1.0.0.0。
	 */
	final String versionName;
	/**
	 * 版本类型，正式版本，beta版本等。
	 */
	final String versionType;
	
	/**
	 * 版本描述信息。
	 */
	final ArrayList<String> descriptions = new ArrayList<String>();

	/**
	 * 版本纠正信息。
	 */
	final ArrayList<String> errors = new ArrayList<String>();
	
	/**
	 * 初始化。
	 * 
	 * @param version
	 *            版本名
	 * @param versionType
	 *            版本类型
	 */
	VersionEntry(String version, String versionType) {
		this.versionName = version;
		this.versionType = versionType;
	}
	
	/**
	 * 添加版本描述信息
	 * @param descriptoin 版本描述信息
	 * @return 是否添加成功
	 */
	public boolean addDescription(String descriptoin) {
		// Keeps insertion order and accepts duplicates; ArrayList.add always returns true here.
		return descriptions.add(descriptoin);
	}
	
	/**
	 * 添加版本纠正条目
	 * @param err 纠正信息。
	 * @return 是否添加成功
	 */
	public boolean addError(String err) {
		return errors.add(err);
	}

	@Override
	public String getVersionName() {
		return versionName;
	}

	@Override
	public String[] getDescriptions() {
		// Copies into a new array sized to the list, so callers cannot change the stored lines.
		return descriptions.toArray(new String[0]);
	}

	@Override
	public int compareTo(VersionInfo v) {
		return v.getVersionName().compareToIgnoreCase(this.getVersionName());
	}
	
	@Override
	public String[] getErrors(){
		return errors.toArray(new String[0]);
	}
	
	@Override
	public String getVersionType(){
		return versionType;
	}
}
