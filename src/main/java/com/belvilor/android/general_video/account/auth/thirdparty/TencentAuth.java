/*
 * Signs a user in with QQ through the Tencent SDK, then runs the app's own server login. login
 * builds a listener that handles QQ's answer. On success it reads openid and access_token from the
 * JSON and starts LoginAction; on error or cancel it reports a failed login. The listener is kept
 * in a field because the SDK delivers its answer through onActivityResult with that same listener,
 * so login must run before the page forwards its result.
 */
package com.belvilor.android.general_video.account.auth.thirdparty;

import android.app.Activity;
import android.content.Intent;

import com.belvilor.android.framework.Application;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.account.action.LoginAction;
import com.belvilor.android.general_video.share.tencent.BaseUiListener;
import com.belvilor.android.general_video.ui.logincontrollerview.LoginFloatWindowView.OnLoginListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ登录: QQ vouches for the account (its openid and token are kept by BaseUiListener), then the
 * server login runs (LoginAction). The page that starts it forwards its onActivityResult here.
 */
public class TencentAuth {

	/**
	 * Created lazily on the first getInstance call; the synchronized getter keeps two threads from
	 * each building one.
	 */
	private static TencentAuth mInstance;

	private final Tencent mTencent;
	/** 等待 QQ 回答的登录 */
	private IUiListener mUiListener;

	private TencentAuth() {
		// The app id comes from a string resource, and the SDK instance is made once for the
		// singleton.
		mTencent = Tencent.createInstance(Application.getInstance().getString(R.string.tencent_hl_appid), Application.getInstance());
	}

	public static synchronized TencentAuth getInstance() {
		if (mInstance == null) {
			mInstance = new TencentAuth();
		}
		return mInstance;
	}

	public void login(final Activity activity, final OnLoginListener listener) {
		// Each call replaces the pending listener, so only the latest login receives the answer
		// passed through onActivityResult.
		mUiListener = new BaseUiListener() {
			@Override
			public void onComplete(Object response) {
				super.onComplete(response);
				JSONObject json = (JSONObject) response;
				new LoginAction(activity, "qq", json.optString("openid"), json.optString("access_token"), listener).start();
			}

			@Override
			public void onError(UiError e) {
				super.onError(e);
				listener.onLoginFail();
			}

			@Override
			public void onCancel() {
				super.onCancel();
				listener.onLoginFail();
			}
		};
		mTencent.login(activity, "get_user_info", mUiListener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Before the first login, mUiListener is still null and is passed as it stands.
		Tencent.onActivityResultData(requestCode, resultCode, data, mUiListener);
	}
}
