/*
 * Maps one row of the ORMLite table dic; field names differ from columns: codetype is type,
 * dic_key is id, dic_value is name.
 */
package com.galnelia.knife.dic;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "dic")
public class DicInfo {
	@DatabaseField(columnName = "type")
	public String codetype = "";// 类型
	@DatabaseField(columnName = "id")
	public String dic_key = "";// 键值
	@DatabaseField(columnName = "name")
	public String dic_value = "";// 名称
	@DatabaseField(columnName = "comment")
	public String memo = "";// 备注
	@DatabaseField(columnName = "edit_time")
	public String updatetime = "";// 最后更新时间
}
