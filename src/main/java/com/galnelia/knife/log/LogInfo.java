/*
 * Maps one row of the log table through ORMLite annotations. The id is generated on insert, and
 * the time is stored as a string that queries compare against the filter's startTime with 000000
 * appended.
 */
package com.galnelia.knife.log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "log")
public class LogInfo {
	
	/**
	 * 自动递增Id
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	public int logId = 0;
	
	/**
	 * 用户Id
	 */
	@DatabaseField(columnName = "user_id")
	public String userId = "";
	
	/**
	 * 日志时间
	 */
	@DatabaseField(columnName = "time")
	public String logTime;
	
	/**
	 * 日志级别
	 */
	@DatabaseField(columnName = "level")
	public int logLevel = 0;
	
	
	/**
	 * 日志内容
	 */
	@DatabaseField(columnName = "content")
	public String content = "";
				

}
