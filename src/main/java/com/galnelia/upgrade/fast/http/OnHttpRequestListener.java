/*
 * Callbacks for one HTTP request: success, progress and failure each get an HttpResponse, while
 * onComplete gets nothing.
 */
package com.galnelia.upgrade.fast.http;

/**
 * HTTP请求监听接口
 * 
 * 经{@link HttpRequestHandler}在设置监听的线程（主线程）中回调；每次请求最后都回调onComplete。
 *
 */
public interface OnHttpRequestListener {
	void onSuccess(HttpResponse res);
	void onProgress(HttpResponse res);
	void onFailed(HttpResponse res);
	void onComplete();
}
