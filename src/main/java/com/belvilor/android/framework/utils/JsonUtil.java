/*
 * Converts between JSON and objects with one shared Gson instance, and reads the server's success
 * flag.
 */
package com.belvilor.android.framework.utils;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

public class JsonUtil {

	/**
	 * A Gson instance can be shared across threads, so one instance serves every call.
	 */
	private static final Gson GSON = new Gson();

	public static String toJson(Object obj) {
		return GSON.toJson(obj);
	}

	/**
	 * 解析失败返回 null
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			return GSON.fromJson(json, clazz);
		} catch (JsonParseException e) {
			LogUtil.e(e);
			return null;
		}
	}

	/**
	 * 服务端答复的 "success"; 不是 JSON 对象时为 false
	 */
	public static boolean isSuccess(String json) {
		try {
			// A JSON null for json makes the constructor throw, which the catch turns into false.
			// optBoolean also gives false when "success" is missing.
			return new JSONObject(json).optBoolean("success");
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		}
	}

	public static <T> T fromJson(String json, Type type) {
		try {
			return GSON.fromJson(json, type);
		} catch (JsonParseException e) {
			LogUtil.e(e);
			return null;
		}
	}
}
