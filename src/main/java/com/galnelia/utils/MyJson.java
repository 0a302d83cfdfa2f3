/*
 * Converts between objects and JSON through one shared Gson instance. Parse errors are logged
 * through MyLog rather than thrown.
 */
package com.galnelia.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON转换（Gson）
 * 
 * 解析失败或输入为空时返回null，不抛出异常。
 *
 */
public class MyJson {

	/**
	 * One instance serves all calls, since Gson is thread-safe.
	 */
	private static final Gson gson = new Gson();

	public static String toJson(Object obj) {

		return gson.toJson(obj);
	}

	public static <T> T fromJson(String json, Class<T> cls) {

		try {
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			// Catches everything, so a malformed document and a type mismatch both end up here and
			// return null.
			MyLog.exception(e);
			return null;
		}
	}

	/**
	 * For generic types, e.g. new TypeToken&lt;List&lt;X&gt;&gt;(){}.getType().
	 */
	public static <T> T fromJson(String json, Type type) {

		try {
			return gson.fromJson(json, type);
		} catch (Exception e) {
			MyLog.exception(e);
			return null;
		}
	}
}
