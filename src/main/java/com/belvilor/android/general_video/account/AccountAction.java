/*
 * Sends account calls to the server as a lazily created singleton. didLogout and didProfile share
 * post(), which builds a GsonRequestWrapper with the host plus path, the common post parameters
 * and, when given, the profile. Every outcome reaches the listener as one boolean: true only when
 * the server answers with success true. Errors and auth failures give false.
 */
package com.belvilor.android.general_video.account;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.general_video.account.action.LoginAction.LoginContent;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;

/**
 * 账号的服务器操作: 注销, 切换模式. The listener (may be null) hears whether the server agreed.
 */
public class AccountAction {

	private static AccountAction mInstance;

	public static synchronized AccountAction getInstance() {
		if (mInstance == null) {
			mInstance = new AccountAction();
		}
		return mInstance;
	}

	public void didLogout(OnAccountListener listener) {
		// Sends no profile parameter.
		post("api/user/logout.json", null, listener);
	}

	public void didProfile(String profile, OnAccountListener listener) {
		post("api/user/profile.json", profile, listener);
	}

	private void post(final String path, final String profile, final OnAccountListener listener) {
		new GsonRequestWrapper<LoginContent>() {
			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().getHost() + path;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = PostParams.getPostParams();
				if (profile != null) {
					// Adds the profile only when it is not null, so an empty string is still sent.
					params.put(PostParams.PROFILE, profile);
				}
				return params;
			}

			@Override
			protected void onSuccess(LoginContent response) {
				if (listener != null) {
					// A response that could not be parsed counts as a failure.
					listener.onResult(response != null && response.success);
				}
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				if (listener != null) {
					listener.onResult(false);
				}
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				// Routed through onError so the listener hears false once, the same as for any
				// error.
				onError(errorCode, null);
			}
		}.start(Request.Method.POST, LoginContent.class);
	}

	public interface OnAccountListener {
		void onResult(boolean success);
	}
}
