/*
 * Reports progress as a short code with a payload, and failure as a Throwable.
 */
package com.zaltetia.android.maps.v3.task;

/**
 * Progress and failure of a long-running task. A progress code of 1 means success.
 */
public interface TaskListener {
	void onProgress(short what, Object data);

	void onError(Throwable throwable);
}
