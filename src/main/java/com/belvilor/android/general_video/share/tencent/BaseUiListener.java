/*
 * Default listener for the QQ SDK's UI callbacks. On completion it stores the returned openid,
 * access token and an absolute expiry time in common prefs; errors and cancels are only logged.
 * TencentAgent subclasses it and calls super to keep that logging.
 */
package com.belvilor.android.general_video.share.tencent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import org.json.JSONObject;

public class BaseUiListener implements IUiListener {

	@Override
	public void onComplete(Object response) {
		JSONObject jsonResponse = (JSONObject) response;
		if (null != jsonResponse) {
			// the response carries the access token, so it is not logged
			LogUtil.d("------------ onComplete");
			PrefsUtil.saveCommonStringPrefs("tencent_openid", jsonResponse.optString("openid"));
			PrefsUtil.saveCommonStringPrefs("tencent_access_token",
					jsonResponse.optString("access_token"));
			// expires_in is in seconds and becomes an absolute millisecond time: "7200" received
			// at now gives now + 7,200,000, and an empty value gives now.
			long expiresTime = System.currentTimeMillis() +
					(StringUtil.isNull(jsonResponse.optString("expires_in")) ? 0 : Long.parseLong(jsonResponse.optString("expires_in")) * 1000);
			PrefsUtil.saveCommonLongPrefs("tencent_expires_in", expiresTime);
		}
	}

	@Override
	public void onError(UiError e) {
		LogUtil.d("----onError----" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
	}

	@Override
	public void onCancel() {
		LogUtil.d("-----onCancel-----");
	}
}
