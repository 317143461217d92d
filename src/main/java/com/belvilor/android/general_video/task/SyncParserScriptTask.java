/*
 * Downloads a script from the static host and caches its text in preferences under SYNC_PARSER for
 * other code to read. Callers use syncParser, which starts the request only while the device has a
 * network connection. Errors and auth failures leave the cached script unchanged.
 */
package com.belvilor.android.general_video.task;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.WaquAPI;

/**
 * 同步解析脚本
 *
 */
public class SyncParserScriptTask extends StringRequestWrapper {

	/**
	 * Preference key under which the downloaded script text is stored.
	 */
	public static final String SYNC_PARSER = "sync_parser_sd";

	public void syncParser() {
		if (NetworkUtil.isConnected(Application.getInstance())) {
			start();
		}
	}

	@Override
	protected void onSuccess(String response) {
		// Empty replies are skipped, so they never overwrite a cached script.
		if (StringUtil.isNotNull(response)) {
			handleParer(response);
		}
	}

	@Override
	protected void onError(int errorCode, VolleyError error) {

	}

	@Override
	protected void onAuthFailure(int errorCode) {
		
	}

	/**
	 * 处理解析列表
	 * 
	 * @param parser
	 */
	private void handleParer(String parser) {
		if (!StringUtil.isNull(parser)) {
			PrefsUtil.saveCommonStringPrefs(SYNC_PARSER, parser);
		}
	}

	@Override
	protected String generalUrl() {
		return WaquAPI.getInstance().getStaticHost() + "tool/script2.js";
	}
}
