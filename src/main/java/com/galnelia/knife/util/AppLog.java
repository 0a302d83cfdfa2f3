/*
 * Writes application log entries: each call builds a LogInfo stamped with the logged-in user id, a
 * level and the current short timestamp, and hands it to LogDao for storage, with info and error
 * differing only in the level set.
 */
package com.galnelia.knife.util;

import com.galnelia.knife.log.LogDao;
import com.galnelia.knife.log.LogInfo;
import com.galnelia.knife.log.LogLevel;
import com.galnelia.knife.settings.SettingsLogin;
import com.galnelia.utils.MyDateTime;

public class AppLog {

	public static void info(String msg){
		LogInfo logInfo = new LogInfo();
		logInfo.userId = SettingsLogin.getUserId();
		logInfo.logLevel = LogLevel.INFO;
		logInfo.content = msg;
		logInfo.logTime = MyDateTime.getNowShort(true);
		LogDao.add(logInfo);
	}
	
	public static void error(String msg){
		LogInfo logInfo = new LogInfo();
		logInfo.userId = SettingsLogin.getUserId();
		logInfo.logLevel = LogLevel.ERROR;
		logInfo.content = msg;
		logInfo.logTime = MyDateTime.getNowShort(true);
		LogDao.add(logInfo);
	}
	
}
