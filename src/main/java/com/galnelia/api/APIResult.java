/*
 * Carries an API reply: a status code (success by default), a message and result text.
 */
package com.galnelia.api;

/**
 * API接口请求的数据实体
 * 
 * 
 */
public class APIResult {

	public int code = APIResultCode.Success;
	public String info = "";
	public String result = "";
}
