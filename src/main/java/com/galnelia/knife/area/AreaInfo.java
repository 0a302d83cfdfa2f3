/*
 * Maps each row of the area table to a string id, used as primary key, and a display name.
 */
package com.galnelia.knife.area;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 功能 地区数据表对象
 * 
 */
@DatabaseTable(tableName = "area")
public class AreaInfo {

    @DatabaseField(id = true, columnName = "id")
    public String id = "";

    @DatabaseField(columnName = "name")
    public String name = "";
}
