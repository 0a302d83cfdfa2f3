/*
 * Pairs a uid and a pwd for request checks; the no-argument constructor sets both to empty strings
 * rather than null.
 */
package com.galnelia.api;

/**
 * API接口请求的校验数据实体
 * 
 *
 */
public class APIValidateInfo {
	
	public String uid;
	public String pwd;
	
	public APIValidateInfo() {
		uid = "";
		pwd = "";
	}
	
	public APIValidateInfo(String uid, String pwd) {
		this.uid = uid;
		this.pwd = pwd;
	}
}
