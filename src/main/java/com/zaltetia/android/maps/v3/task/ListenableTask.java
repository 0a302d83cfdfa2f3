/*
 * Base Runnable for executor work that hands itself to a TaskCallback when run. Subclasses carry
 * the data the callback needs, and taskKey identifies the task.
 */
package com.zaltetia.android.maps.v3.task;

/**
 * A task submitted to a layer's executor. Running it hands the task to its callback on the
 * executor's thread, where the callback does the blocking work (download, query); a task whose
 * thread was interrupted by Future.cancel(true) does not call back.
 */
public abstract class ListenableTask implements Runnable {
	private String taskKey = null;
	private TaskCallback callback = null;

	protected ListenableTask() {
	}

	protected ListenableTask(String taskKey, TaskCallback callback) {
		this.taskKey = taskKey;
		this.callback = callback;
	}

	public String getTaskKey() {
		return taskKey;
	}

	@Override
	public void run() {
		// A set interrupt flag on the executor thread skips the callback; a null callback, as left
		// by the no-argument constructor, makes run do nothing.
		if (callback != null && !Thread.currentThread().isInterrupted()) {
			callback.onTaskFinished(this);
		}
	}
}
