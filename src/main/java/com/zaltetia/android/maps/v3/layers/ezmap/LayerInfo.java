/*
 * Mutable holder for one layer_info row, filled through setters. Nothing here checks the values,
 * such as whether minLevel lies at or below maxLevel, or whether type is one of the three codes.
 */
package com.zaltetia.android.maps.v3.layers.ezmap;

/**
 * One row of a vector package's layer_info table: a feature class of a feature table, with the
 * levels at which it shows and its geometry type (1 point, 2 line, 3 area).
 */
public class LayerInfo {
	private String name;
	private String tableName;
	private int visibility;
	private int minLevel;
	private int maxLevel;
	private int type;
	private int fClass;

	public void setName(String name) {
		this.name = name;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public int getMinLevel() {
		return minLevel;
	}

	public void setMinLevel(int minLevel) {
		this.minLevel = minLevel;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFClass() {
		return fClass;
	}

	public void setFClass(int fClass) {
		this.fClass = fClass;
	}
}
