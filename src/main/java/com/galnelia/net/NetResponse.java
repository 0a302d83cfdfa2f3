/*
 * Result holder: errorCode 0 with result set on success, or a nonzero NetUtils code (-1, -2 or -9)
 * with a message for the user in errorInfo. The strings default to empty.
 */
package com.galnelia.net;

/**
 * 网络请求返回对象
 * 
 * 该类包含错误时的错误代码、错误描述，还包含服务器回传的处理结果。
 * 实例化对象【errorCode】属性值0表示无错误，-1表示网络连接失败，-2表示网络超时，
 * 只要错误代码不为0的都表示调用失败。
 *
 */
public class NetResponse {

	public int errorCode = 0;
	public String errorInfo = "";
	public String result = "";

	public NetResponse() {

	}

	public NetResponse(int errorCode, String errorInfo) {

		super();
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
		this.result = "";
	}

	public NetResponse(int errorCode, String errorInfo, String result) {

		super();
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
		this.result = result;
	}
}
