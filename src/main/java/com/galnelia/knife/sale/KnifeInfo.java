/*
 * ORMLite entity for one row of the knife table, also passed between screens as JSON; every field
 * starts as an empty string, so none is null unless set.
 */
package com.galnelia.knife.sale;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 领取刀具的实体
 *
 */
@DatabaseTable(tableName = "knife") //对应数据库的表名
public class KnifeInfo {
	/**
	 * bh maps to the id column and is the primary key, so it must be unique per row;
	 * KnifeDao.createKnifeId produces such values.
	 */
	@DatabaseField(columnName = "id", id = true)
	public String bh = "";// 标识
	@DatabaseField(columnName = "sale_id")
	public String gmbh = "";// 购买编号
	@DatabaseField(columnName = "type")
	public String djlx = "";// 刀具类型，字典表
	/**
	 * The number is stored as text, so nothing checks that it is numeric.
	 */
	@DatabaseField(columnName = "num")
	public String sl = "";// 数量
	@DatabaseField(columnName = "memo")
	public String ms = "";// 描述信息
	@DatabaseField(columnName = "sale_time")
	public String smsj = "";// 购买时间
	@DatabaseField(columnName = "company_id")
	public String qybm = "";// 企业编码
	@DatabaseField(columnName = "orgid")
	public String sjgsdwdm = "";// 上级公司单位代码
	@DatabaseField(columnName = "add_user_id")
	public String tjrid = "";// 添加人ID
	@DatabaseField(columnName = "add_user_name")
	public String tjr = "";// 添加人
	@DatabaseField(columnName = "add_time")
	public String tjsj = "";// 添加时间
	@DatabaseField(columnName = "edit_user_name")
	public String czr = "";// 操作人
	@DatabaseField(columnName = "edit_time")
	public String czsj = "";// 操作时间
	/**
	 * scsj has no DatabaseField, so it is never saved to the table and stays empty on rows read
	 * back.
	 */
	public String scsj = "";// 上传时间
	@DatabaseField(columnName = "name")
	public String djmc = "";// 刀具名称
}
