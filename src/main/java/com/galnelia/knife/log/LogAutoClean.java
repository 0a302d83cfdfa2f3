/*
 * Counts and deletes the current login user's rows in the log database. Each method opens its own
 * DBHelper and closes it in finally, so calls share no connection.
 */
package com.galnelia.knife.log;

import com.galnelia.knife.settings.SettingsLogin;
import com.galnelia.knife.util.AppLog;
import com.galnelia.knife.util.DBHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class LogAutoClean {
	
	
	public long getCount() {
		DBHelper db = null;
		try {
			db = new DBHelper(DBHelper.DB_LOG);
			QueryBuilder<LogInfo, Integer> qb = db.getDao((Class)LogInfo.class).queryBuilder();
			Where<LogInfo, Integer> where = qb.where();
			where.eq("user_id",SettingsLogin.getUserId());
			// Counts only the current user's rows. An SQLException yields 0, which looks the same
			// as an empty log.
			return qb.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
			AppLog.error("获取日志总条数失败！" + e.getMessage());
			return 0;
		} finally {
			if (db != null){
				db.close();
			}
		}
	}
	
	
	public int clean() {
		DBHelper db = null;
		String cleanSql = "delete from log where user_id=?";
		try {
			db = new DBHelper(DBHelper.DB_LOG);
			Dao<LogInfo,Integer>logDao =  db.getDao(LogInfo.class);
			// Returns the number of rows deleted, or -1 on SQLException, so a failure (negative)
			// differs from having nothing to delete (0).
			int cleanCount = logDao.executeRaw(cleanSql, SettingsLogin.getUserId());
			if(cleanCount > 0){
				AppLog.info("自动清理 " + cleanCount + " 条日志");
			}else if(cleanCount < 0){
				AppLog.error("清理日志失败，数据库异常");
			}
			return cleanCount;
		} catch (SQLException e) {
			e.printStackTrace();
			AppLog.error("清理日志失败！" + e.getMessage());
			return -1;
		} finally {
			if (db != null){
				db.close();
			}
		}
	}

}
