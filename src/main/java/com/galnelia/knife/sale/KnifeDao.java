/*
 * Data access for knife rows through ORMLite, plus a generator for new ids. add and
 * getKnifeListBySaleId each open their own DBHelper on knife.db3 and close it in finally.
 * deleteByOperationId instead works inside a helper that the caller opened and still owns. Rows
 * are tied to a sale through the sale_id column.
 */
package com.galnelia.knife.sale;

import com.galnelia.knife.settings.Settings;
import com.galnelia.knife.util.AppLog;
import com.galnelia.knife.util.DBHelper;
import com.galnelia.utils.MyDateTime;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class KnifeDao {

	/**
	 * 创建刀具Id 为： 当前时间 + GUID
	 *
	 */
	public static String createKnifeId() {
		// The id is the short current time followed directly by a GUID, with no separator.
		return String.format("%s%s", MyDateTime.getNowShort(false), Settings.createGuid());
	}

	/**
	 * Returns false instead of throwing when the insert fails, for example on a duplicate id,
	 * since id is the primary key.
	 */
	public boolean add(KnifeInfo knifeInfo) {
		boolean retDb = false;
		DBHelper db = null;
		try {
			db = new DBHelper("knife.db3");
			db.getDao(KnifeInfo.class).create(knifeInfo);
			retDb = true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return retDb;
	}

	/**
	 * Deletes every row whose sale_id equals operationId. The helper is not closed here, and the
	 * exception is printed and then rethrown so the caller decides what follows.
	 */
	public void deleteByOperationId(String operationId, DBHelper db) throws SQLException {
		try {
			Dao<KnifeInfo, String> knifeDao = db.getDao(KnifeInfo.class);
			List<KnifeInfo> deletList = knifeDao.queryForEq("sale_id", operationId);
			knifeDao.delete(deletList);
		} catch (SQLException x) {
			x.printStackTrace();
			throw x;
		}
	}

	/**
	 *
	 * @param saleId 领取编号
	 *
	 */
	public List<KnifeInfo> getKnifeListBySaleId(String saleId) {
		DBHelper db = null;
		List<KnifeInfo> knifeInfoList = null;
		try {
			db = new DBHelper("knife.db3");
			Dao<KnifeInfo, String> knifeDao = db.getDao(KnifeInfo.class);
			QueryBuilder<KnifeInfo, String> qb = knifeDao.queryBuilder();
			qb.where().eq("sale_id", saleId);
			// Returns an empty list when nothing matches but null when the query fails, so callers
			// must check for null.
			knifeInfoList = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
			AppLog.error("获取领取刀具信息列表失败！" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return knifeInfoList;
	}

}
