package com.galnelia.event;

/**
 * 事件参数
 * 
 * 由工作线程经{@link MyEventBus}发出，订阅者在主线程的onEventMainThread中接收。
 * code取自{@link EventCode}；state：1开始，2进度，3成功（data为结果），4失败（data为提示信息），5结束。
 *
 */
public class EventArgs {

	public Object sender = null;
	public int code = 0;
	public int state = 0;
	public Object data = null;

	public EventArgs(Object sender, int code, int state) {

		this(sender, code, state, null);
	}

	public EventArgs(Object sender, int code, int state, Object data) {

		this.sender = sender;
		this.code = code;
		this.state = state;
		this.data = data;
	}
}
