/*
 * Single callback that a ListenableTask invokes from run on the executor thread.
 */
package com.zaltetia.android.maps.v3.task;

/**
 * Told when a ListenableTask has run.
 */
public interface TaskCallback {
	void onTaskFinished(ListenableTask task);
}
