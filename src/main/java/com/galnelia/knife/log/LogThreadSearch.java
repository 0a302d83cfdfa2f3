/*
 * Runs one filtered log query on its own thread and reports through the event bus with LOG_SEARCH
 * events. A failure posts 4 with a message; a success posts 3 with maps of time, level name and
 * content. The finally block then posts 5.
 */
package com.galnelia.knife.log;

import com.galnelia.event.EventArgs;
import com.galnelia.event.EventCode;
import com.galnelia.event.MyEventBus;
import com.galnelia.knife.util.AppLog;
import com.galnelia.utils.MyDateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogThreadSearch extends Thread {

	private LogFilter filter = null;


	public LogThreadSearch(LogFilter filter) {
		this.filter = filter;
	}

	@Override
	public void run() {
		search();
	}

	// 搜索状态：3 成功，4 失败，5 完成
	private void search() {
		try {
			List<LogInfo> list = LogDao.getList(filter);
			if (list == null) {
				postSearchEvent(4, "搜索日志失败，请重试");
				return;
			}

			List<Map<String, Object>> rListData = new ArrayList<Map<String, Object>>();
			for (LogInfo log : list) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("time", MyDateTime.toLong(log.logTime));
				map.put("level", LogLevel.getName(log.logLevel));
				map.put("content", log.content);
				rListData.add(map);
			}
			postSearchEvent(3, rListData);
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error("搜索日志失败！" + e.getMessage());
			postSearchEvent(4, "搜索日志失败，请重试");
		} finally{
			// Sent even after the early null return or an exception, so code 5 follows every 3 or
			// 4.
			postSearchEvent(5, null);
		}
	}
	
	// 101：日志列表事件编号
	private void postSearchEvent(int action,Object data){
		// Null data posts the event without a payload, as the completion signal does.
		if (data == null){
			MyEventBus.post(new EventArgs(this, EventCode.LOG_SEARCH, action));
		}else{
			MyEventBus.post(new EventArgs(this, EventCode.LOG_SEARCH, action,data));
		}
	}

}
