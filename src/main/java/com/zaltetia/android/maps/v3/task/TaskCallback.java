package com.zaltetia.android.maps.v3.task;

/**
 * Told when a ListenableTask has run. Tasks call onTaskFinished; the three names are one event, so
 * an implementer overrides whichever one it uses and receives the call once.
 */
public interface TaskCallback {
	default void onTaskFinished(ListenableTask task) {
		onTaskCompleted(task);
	}

	default void onTaskCompleted(ListenableTask task) {
		onTaskComplete(task);
	}

	default void onTaskComplete(ListenableTask task) {
	}
}
