/*
 * Reads and writes the local dic table, where rows are grouped by their type column. Each method
 * opens its own DBHelper on DB_DIC and closes it in finally, so no connection is shared between
 * calls. DownDicService chains delete and then addList to replace one type with downloaded rows,
 * and DicThreadQuery reads a type through getList. Errors are logged and turned into a null, "",
 * -1, false or default return instead of being thrown.
 */
package com.galnelia.knife.dic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnelia.knife.util.AppLog;
import com.galnelia.knife.util.DBHelper;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class DicDao {

	/**
	 * 获取字典列表
	 * 
	 * @param dicName 字典名称
	 * @return 字典列表，失败返回null
	 */
	public List<DicInfo> getList(String dicName) {
		DBHelper dbHelper = null;
		try {
			dbHelper = new DBHelper(DBHelper.DB_DIC);
			Dao<DicInfo, String> dao = dbHelper.getDao(DicInfo.class);
			QueryBuilder<DicInfo, String> queryBuilder = dao.queryBuilder();
			// The type column holds the dictionary type; id is a string column, so rows sort as
			// text, e.g. "10" before "9".
			queryBuilder.where().eq("type", dicName);
			queryBuilder.orderBy("id", true);
			return queryBuilder.query();
		} catch (SQLException e) {
			// Only SQLException is caught; the null result is what DicThreadQuery reports as a
			// failed query.
			e.printStackTrace();
			AppLog.error("获取数据字典失败！" + e.getMessage());
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}

		return null;
	}

	/**
	 * 根据类型和ID获取值，没有则返回""
	 * 
	 * @param type 字典类型
	 * @param id 字典ID
	 * @return 字典名称
	 */
	public static String getNameByTypeAndId(String type, String id) {
		// With no matching row, value stays "".
		String value = "";
		DBHelper dbHelper = null;
		try {
			dbHelper = new DBHelper(DBHelper.DB_DIC);
			// Unlike the other methods this uses a raw query; the two placeholders bind type and
			// id in that order.
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			String sql = "select name from dic where type = ? and id = ?";
			Cursor cursor = db.rawQuery(sql, new String[]{type, id});
			// Only the first matching row is read.
			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
			cursor.close();
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error("上传信息统计失败！" + e.getMessage());
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return value;
	}

	/**
	 * 批量添加数据字典
	 * 
	 * @param dicInfoList 字典列表
	 * @return -1：失败；0：成功
	 */
	public int addList(List<DicInfo> dicInfoList) {
		int res = -1;
		// A null or empty list returns -1 without opening the database, the same code as a failed
		// insert.
		if (dicInfoList == null || dicInfoList.size() == 0) {
			AppLog.error("添加数据字典失败，对象为空");
			return res;
		}

		DBHelper dbHelper = null;
		try {
			dbHelper = new DBHelper(DBHelper.DB_DIC);
			Dao<DicInfo, String> dao = dbHelper.getDao(DicInfo.class);
			for (DicInfo dicInfo : dicInfoList) {
				dao.create(dicInfo);// 创建一条字典记录
			}
			MyLog.info("成功添加" + dicInfoList.size() + "条字典记录");
			res = 0;
		} catch (SQLException e) {
			e.printStackTrace();
			AppLog.error("数据字典添加失败；" + e.getMessage());
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return res;
	}

	/**
	 * 删除数据字典
	 * 
	 * @return 是否删除了记录
	 */
	public boolean delete(String type) {
		boolean deleted = false;
		DBHelper dbHelper = null;
		int count = 0;
		try {
			dbHelper = new DBHelper(DBHelper.DB_DIC);
			Dao<DicInfo, String> dao = dbHelper.getDao(DicInfo.class);
			// executeRaw returns the number of deleted rows; zero rows or a failure both end as
			// false.
			count = dao
					.executeRaw("delete from dic where type=?", type);
		} catch (SQLException e) {
			e.printStackTrace();
			AppLog.error("删除数据字典失败！" + e.getMessage());
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}

		if (count > 0) {
			deleted = true;
		}

		return deleted;

	}

	/**
	 * 获取最大时间
	 * 
	 * @return 最大更新时间
	 */
	public String getMaxTime() {
		// Returned when the table has no rows or the query fails.
		String maxTime = "00000000000000";
		DBHelper dbHelper = null;
		try {
			dbHelper = new DBHelper(DBHelper.DB_DIC);
			Dao<DicInfo, String> dao = dbHelper.getDao(DicInfo.class);

			QueryBuilder<DicInfo, String> queryBuilder = dao.queryBuilder();
			// Rows sort by edit_time descending as text, so the first row holds the latest time.
			queryBuilder.orderBy("edit_time", false);
			List<DicInfo> list = queryBuilder.query();

			if (list != null && list.size() > 0) {
				maxTime = list.get(0).updatetime;
			}
		} catch (Exception e) {
			// Any exception, not only SQLException, falls back to the default.
			MyLog.error("dic->getItemMaxTime()" + e.getMessage());
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return maxTime;
	}
}
