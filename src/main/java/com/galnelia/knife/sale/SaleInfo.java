/*
 * ORMLite mapping for one row of the "sale" table. Every column is a String that starts as "", so
 * a new object never holds null text, and the buyer form can call trim() on the photo fields
 * without checks.
 */
package com.galnelia.knife.sale;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "sale")
public class SaleInfo {
	/**
	 * Marked id = true, so this value is the primary key ORMLite uses to find and update a row;
	 * two records must never share it.
	 */
	@DatabaseField(columnName = "id", id = true)
	public String bh = "";
	@DatabaseField(columnName = "idcard")
	public String sfzh = "";
	@DatabaseField(columnName = "name")
	public String xm = "";
	@DatabaseField(columnName = "sex")
	public String xb = "";
	@DatabaseField(columnName = "nation")
	public String mz = "";
	@DatabaseField(columnName = "birthday")
	public String csrq = "";
	@DatabaseField(columnName = "home_area")
	public String hjdqh = "";
	@DatabaseField(columnName = "home_addr")
	public String hjdxz = "";
	@DatabaseField(columnName = "tel")
	public String lxdh = "";
	@DatabaseField(columnName = "now_area")
	public String xzdqh = "";
	@DatabaseField(columnName = "now_addr")
	public String xzdxz = "";
	@DatabaseField(columnName = "sale_time")
	public String smsj = "";
	@DatabaseField(columnName = "sale_use")
	public String gmyt = "";
	/**
	 * Holds a file name relative to App.PATH_PHOTO, which is the form the buyer fragment expects
	 * when it builds the full path.
	 */
	@DatabaseField(columnName = "photo_card")
	public String zjphoto = "";
	@DatabaseField(columnName = "photo_site")
	public String xcphoto = "";
	@DatabaseField(columnName = "photo_knife")
	public String wpphoto = "";
	@DatabaseField(columnName = "company_id")
	public String qybm = "";
	@DatabaseField(columnName = "orgid")
	public String sjgsdwdm = "";
	@DatabaseField(columnName = "add_user_id")
	public String tjrid = "";
	@DatabaseField(columnName = "add_user_name")
	public String tjr = "";
	@DatabaseField(columnName = "add_time")
	public String tjsj = "";
	@DatabaseField(columnName = "edit_user_name")
	public String czr = "";
	@DatabaseField(columnName = "edit_time")
	public String czsj = "";
	@DatabaseField(columnName = "is_upload")
	public String sfsc = "";
	@DatabaseField(columnName = "upload_time")
	public String scsj = "";
	/**
	 * Not annotated, so it is never stored with the row; the constructor sets it to an empty list
	 * so callers can add to it at once.
	 */
	public List<KnifeInfo> list = null;
	public SaleInfo() {
		list = new ArrayList<KnifeInfo>();
	}
}
