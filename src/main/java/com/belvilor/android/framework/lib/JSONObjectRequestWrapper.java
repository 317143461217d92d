/*
 * Parses the body with org.json instead of Gson; a body that is not a JSON object throws and so
 * reaches onError.
 */
package com.belvilor.android.framework.lib;

import com.android.volley.Request;

import org.json.JSONObject;

/**
 * 返回JSONObject的请求
 */
public abstract class JSONObjectRequestWrapper extends GsonRequestWrapper<JSONObject> {

	public void start() {
		start(Request.Method.GET, JSONObject.class);
	}

	@Override
	protected JSONObject parseResponse(String body) throws Exception {
		return new JSONObject(body);
	}
}
