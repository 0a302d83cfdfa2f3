/*
 * Wraps NetResponse for the upgrade HTTP code; both constructors pass straight to the parent, and
 * the two-argument form carries no result.
 */
package com.galnelia.upgrade.fast.http;

import com.galnelia.net.NetResponse;

/**
 * HTTP请求返回对象
 * 
 * 与{@link NetResponse}相同：errorCode为0表示成功，result为服务器返回内容。
 *
 */
public class HttpResponse extends NetResponse {

	public HttpResponse(int errorCode, String errorInfo) {

		super(errorCode, errorInfo);
	}

	public HttpResponse(int errorCode, String errorInfo, String result) {

		super(errorCode, errorInfo, result);
	}
}
