/*
 * Handles Weibo login and forwards Weibo sharing to SinaAgent, as a lazily created singleton.
 * login() builds an SsoHandler and authorizes. A valid token starts LoginAction with "sina", the
 * Weibo uid and the access token, and every other outcome reports failure. The page that calls
 * login or share must forward onActivityResult here, or SSO results never reach either handler.
 */
package com.belvilor.android.general_video.account.auth.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.account.action.LoginAction;
import com.belvilor.android.general_video.share.sina.SinaAgent;
import com.belvilor.android.general_video.ui.logincontrollerview.LoginFloatWindowView.OnLoginListener;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博登录 and 微博分享 (SinaAgent): Weibo vouches for the account, then the server login runs
 * (LoginAction). The page that starts either forwards its onActivityResult here.
 */
public class SinaAuth {

	private static final String REDIRECT_URI = "http://www.videoapp.example";

	private static SinaAuth mInstance;

	/**
	 * Set on each login, replacing the last one, and kept so onActivityResult can finish that
	 * authorization. It is null before any login.
	 */
	private SsoHandler mSsoHandler;

	public static synchronized SinaAuth getInstance() {
		if (mInstance == null) {
			mInstance = new SinaAuth();
		}
		return mInstance;
	}

	public void login(final Activity activity, final OnLoginListener listener) {
		mSsoHandler = new SsoHandler(activity, new WeiboAuth(activity, activity.getString(R.string.sina_wb_appkey), REDIRECT_URI, SinaAgent.SCOPE));
		mSsoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				// Only a token that parses and is still valid goes on to the server login; any
				// other token is a failure.
				if (Oauth2AccessToken.parseAccessToken(values).isSessionValid()) {
					new LoginAction(activity, "sina", values.getString("uid"), values.getString("access_token"), listener).start();
				} else {
					// Cancel, exceptions and invalid tokens all report the same failure.
					listener.onLoginFail();
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				listener.onLoginFail();
			}

			@Override
			public void onCancel() {
				listener.onLoginFail();
			}
		});
	}

	public void sendMsgToSinaWeibo(Activity activity, String content) {
		SinaAgent.getInstance().sendMsgToSinaWeibo(activity, content);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			// Skipped before the first login; the share callback below still runs.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		SinaAgent.getInstance().shareSsoHandler(requestCode, resultCode, data);
	}
}
