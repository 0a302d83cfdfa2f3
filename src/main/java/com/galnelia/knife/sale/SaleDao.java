package com.galnelia.knife.sale;

import com.galnelia.knife.settings.SettingsLogin;
import com.galnelia.knife.util.AppLog;
import com.galnelia.knife.util.DBHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class SaleDao {

	/**
	 * 购买信息分页显示每页行数
	 */
	public static final int PAGE_SIZE = 20;

	/**
	 * 当前用户的购买信息，最新添加的在前
	 * @param page 页码，-1：全部未上传的记录
	 * @return null on a database error, an empty list after the last page
	 */
	public List<SaleInfo> getList(int page) {
		DBHelper db = null;
		List<SaleInfo> dataList = null;
		try {
			db = new DBHelper("knife.db3");
			Dao<SaleInfo, String> dao = db.getDao(SaleInfo.class);
			QueryBuilder<SaleInfo, String> qb = dao.queryBuilder();
			Where<SaleInfo, String> where = qb.where();
			where.eq("add_user_id", new SelectArg(SettingsLogin.getUserId()));
			if (page < 0) {
				where.and().eq("is_upload", new SelectArg("0"));
			} else {
				qb.orderBy("add_time", false);
				qb.limit((long) PAGE_SIZE);
				qb.offset((long) PAGE_SIZE * page);
			}
			dataList = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
			AppLog.error("获取刀具购买信息列表失败！" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return dataList;
	}

	/**
	 * @return null when no record has this id or on a database error
	 */
	public SaleInfo getSaleInfoById(String id) {
		DBHelper db = null;
		SaleInfo saleInfo = null;
		try {
			db = new DBHelper("knife.db3");
			Dao<SaleInfo, String> dao = db.getDao(SaleInfo.class);
			saleInfo = dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
			AppLog.error("获取刀具购买信息失败！" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return saleInfo;
	}
}
