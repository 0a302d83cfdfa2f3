/*
 * Inserts log entries and reads them back one page at a time. getList builds a filtered query
 * through getWhere, sorts it newest first and pages it by the filter's pageIndex. Each call opens
 * and closes its own DBHelper.
 */
package com.galnelia.knife.log;

import com.galnelia.knife.util.AppLog;
import com.galnelia.knife.util.DBHelper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class LogDao {
	
	/**
	 * 日志分页显示每页行数
	 */
	private static final long LOG_PAGE_SIZE = 20;

	public static boolean add(LogInfo logInfo) {
		boolean result = false;
		DBHelper db = null;
		try {
			db = new DBHelper(DBHelper.DB_LOG);
			db.getDao(LogInfo.class).create(logInfo);
			result = true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null){
				db.close();
			}
		}
		return result;
	}
	
	public static List<LogInfo> getList(LogFilter filter) {
		DBHelper db = null;
		List<LogInfo> dataList = null;
		try {
			db = new DBHelper(DBHelper.DB_LOG);
			QueryBuilder<LogInfo, Integer> qb = db.getDao((Class)LogInfo.class).queryBuilder();
			getWhere(filter, qb); //设置条件
			qb.orderBy("time", false);
			qb.limit(LOG_PAGE_SIZE);
			// Offset is pageIndex times 20, so pageIndex 2 skips 40 rows and returns rows 41 to
			// 60.
			qb.offset(LOG_PAGE_SIZE * filter.pageIndex);
			dataList = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
			AppLog.error("获取日志列表失败！" + e.getMessage());
		} finally {
			if (db != null){
				db.close();
			}
		}
		
		// Null means an SQLException occurred; an empty list means no rows matched.
		return dataList;
	}	
	
	private static void getWhere(LogFilter filter, QueryBuilder<LogInfo, Integer> qb) throws SQLException{
		if (filter == null || qb == null) {
			return;
		}
		// The id ne -1 clause gives a base condition, so each optional filter can be chained with
		// and(). A blank userId, a blank startTime or level ALL adds nothing. startTime has 000000
		// appended before the string comparison.
		Where<LogInfo, Integer> where = qb.where();
		where.ne("id", -1);
		
		//用户ID编号
		if(filter.userId.trim().length() > 0){
			where.and().eq("user_id",filter.userId);
		}
		
		//起始时间
		if(filter.startTime.trim().length() > 0){
			where.and().ge("time",filter.startTime+"000000");
		}
				
		//日志类型
		if(filter.logLevel != LogLevel.ALL){
			where.and().eq("level",filter.logLevel);
		}	
		
	}

	
	
}
