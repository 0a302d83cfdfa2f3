/*
 * Reads one dictionary type from the local database on its own thread and reports to the UI
 * through DIC_QUERY events: state 1 at start, then 3 with the rows or 4 with an error message, and
 * 5 at the end.
 */
package com.galnelia.knife.dic;

import com.galnelia.event.EventArgs;
import com.galnelia.event.EventCode;
import com.galnelia.event.MyEventBus;
import com.galnelia.knife.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询数据字典
 * 
 */
public class DicThreadQuery extends Thread {

	/** 字典名称 */
	private String dicName = "";

	public DicThreadQuery(String dicName) {
		this.dicName = dicName;
	}

	@Override
	public void run() {
		// 开始
		postEvent(1, null);
		this.getList();

	}

	/**
	 * 从本地库获取数据字典并通过事件发出
	 */
	private void getList() {
		// 查询流程
		try {
			DicDao dao = new DicDao();
			List<DicInfo> list = dao.getList(this.dicName);

			// A null list means DicDao caught a database error; the return still passes through
			// finally, so state 4 is followed by 5.
			if (list== null) {
				postEvent(4,"获取数据字典失败，请重试");
				return;
			}
			// 准备List集合对象
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

			Map<String, Object> map = null;

			// 遍历集合对象，给List集合添加元素
			for (DicInfo dic : list) {
				// Each row becomes a map with keys id and name, the keys DicPickerActivity's
				// adapter binds to its two text views.
				map = new HashMap<String, Object>();
				map.put("id", dic.dic_key);
				map.put("name", dic.dic_value);
				data.add(map);
			}
			postEvent(3, data);
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error("获取数据字典失败！" + e.getMessage());
			postEvent(4,"获取数据字典失败，请重试");
		} finally {
			// 隐藏进度对话框
			postEvent(5, null);
		}

	}

	/**
	 * 发送UI更新事件信息
	 * 
	 * @param state
	 *            事件状态
	 * @param data
	 *            事件数据
	 */
	private void postEvent(int state, Object data) {
		if (data == null) {
			MyEventBus.post(new EventArgs(this,
					EventCode.DIC_QUERY, state));
		} else {
			MyEventBus.post(new EventArgs(this,
					EventCode.DIC_QUERY, state, data));
		}
	}

}
