package com.galnelia.event;

import de.greenrobot.event.EventBus;

/**
 * 事件总线
 * 
 * 对greenrobot EventBus默认实例的封装。订阅者实现onEventMainThread(EventArgs)，
 * 任何线程发出的事件都在主线程中送达。
 *
 */
public class MyEventBus {

	/**
	 * A second register of the same subscriber is ignored.
	 */
	public static void register(Object subscriber) {

		EventBus bus = EventBus.getDefault();
		if (!bus.isRegistered(subscriber))
			bus.register(subscriber);
	}

	public static void unregister(Object subscriber) {

		EventBus bus = EventBus.getDefault();
		if (bus.isRegistered(subscriber))
			bus.unregister(subscriber);
	}

	public static void post(Object event) {

		EventBus.getDefault().post(event);
	}
}
