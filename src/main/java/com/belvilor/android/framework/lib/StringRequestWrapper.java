/*
 * Hands the decoded body to onSuccess unparsed; start() with no arguments sends a GET.
 */
package com.belvilor.android.framework.lib;

import com.android.volley.Request;

/**
 * 返回原始字符串的请求
 */
public abstract class StringRequestWrapper extends GsonRequestWrapper<String> {

	public void start() {
		start(Request.Method.GET);
	}

	public void start(int method) {
		start(method, String.class);
	}

	@Override
	protected String parseResponse(String body) {
		return body;
	}
}
