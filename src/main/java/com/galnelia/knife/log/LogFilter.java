/*
 * Holds the search criteria for log queries. reset restores the defaults and limits the filter to
 * the current login user, whereas the initial empty userId matches every user.
 */
package com.galnelia.knife.log;

import com.galnelia.knife.settings.SettingsLogin;

/**
 *日志过滤器，查询条件
 */
public class LogFilter {
	/**
	 * 用户ID编号
	 */
	public String userId = "";
	/**
	 * 开始日期:yyyyMMdd
	 */
	public String startTime = "";
	/**
	 * 日志级别
	 */
	public int logLevel = LogLevel.ALL;
	/**
	 * 分页索引
	 */
	public int pageIndex = 0;
	
	
	public void reset(){
		this.pageIndex = 0;
		this.startTime = "";
		this.logLevel = LogLevel.ALL;
		this.userId = SettingsLogin.getUserId();
	}
}
