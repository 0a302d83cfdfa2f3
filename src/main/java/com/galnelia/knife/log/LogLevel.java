/*
 * Defines integer log levels from ALL (0) to ERROR (4) and maps each to a display label. ALL means
 * queries apply no level condition.
 */
package com.galnelia.knife.log;

/**
 * 日志级别
 */
public final class LogLevel {
	/**
	 * 全部该类型日志
	 */
	public static final int ALL = 0;
	/**
	 * 调试信息
	 */
	public static final int DEBUG = 1;
	/**
	 * 一般信息
	 */
	public static final int INFO = 2;	
	/**
	 * 警告信息
	 */
	public static final int WARN = 3;	
	/**
	 * 错误信息
	 */
	public static final int ERROR = 4;	
	
	public static String getName(int logLevel){
		String name = "";
		switch(logLevel){
		case ALL:
			name = "全部";
			break;
		case DEBUG:
			name = "调试";
			break;
		case INFO:
			name = "信息";
			break;
		case WARN:
			name = "警号";
			break;	
		case ERROR:
			name = "异常";
			break;				
		}
		// Any other value returns an empty string.
		return name;
	}

}
