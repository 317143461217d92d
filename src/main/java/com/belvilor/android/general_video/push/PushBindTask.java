/*
 * Sends the push client id to the server once and records success in preferences, so later start
 * calls return at once. The id is read from shared preferences; when none is stored, no request is
 * made. Authentication and request errors are ignored and leave the flag unset, so a later start
 * tries again.
 */
package com.belvilor.android.general_video.push;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;

/**
 * 推送服务绑定请求服务。
 */
public class PushBindTask extends StringRequestWrapper {

	private String getuiCid;

	@Override
	public void start() {
		if (PrefsUtil.getCommonBooleanPrefs("push_identifier_binded", false)) {
			return;
		}
		getuiCid = PrefsUtil.getCommonStringPrefs("push_bind_cid_value", null);
		if (!TextUtils.isEmpty(getuiCid)) {
			super.start(1);
		}
	}

	@Override
	protected void onAuthFailure(int errorCode) {

	}

	@Override
	protected String generalUrl() {
		ParamBuilder pb = new ParamBuilder();
		pb.append("clientId", getuiCid);
		return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().PUSH_CONFIG);
	}

	@Override
	protected void onSuccess(String content) {
		PrefsUtil.saveCommonBooleanPrefs("push_identifier_binded", true);
	}

	@Override
	protected void onError(int errorCode, VolleyError error) {

	}

}
