/*
 * Passes both directions to com.galnelia.utils.MyJson, so fromJson here also logs bad input and
 * returns null instead of throwing.
 */
package com.galnelia.upgrade.fast.utils;

/**
 * JSON转换（升级库），同com.galnelia.utils.MyJson
 *
 */
public class MyJson {

	public static String toJson(Object obj) {

		return com.galnelia.utils.MyJson.toJson(obj);
	}

	public static <T> T fromJson(String json, Class<T> cls) {

		return com.galnelia.utils.MyJson.fromJson(json, cls);
	}
}
