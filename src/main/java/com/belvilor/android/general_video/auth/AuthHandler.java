package com.belvilor.android.general_video.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.account.action.LoginAction;
import com.belvilor.android.general_video.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.general_video.account.auth.thirdparty.TencentAuth;
import com.belvilor.android.general_video.ui.logincontrollerview.LoginFloatWindowView;
import com.belvilor.android.general_video.wxapi.WXAgent;

/**
 * 第三方登录: QQ and 微博 run the server login (account.auth.thirdparty); the user it switched to
 * is handed on as an AuthInfo. 微信 sends its auth request (state "waqu_auth"); its answer, the local
 * broadcast of that state with the account's code (or "action_share_fail"), runs the same login.
 */
public class AuthHandler {

	public enum AuthType {
		QQ_AUTH, WX_AUTH, SINA_AUTH
	}

	/** 是否已登录 (not the sid guest) */
	public static boolean isLogin() {
		return Session.getInstance().isLogined();
	}

	public void login(final Activity activity, AuthType type, final OnLoginListener listener) {
		final LoginFloatWindowView.OnLoginListener onLogin = new LoginFloatWindowView.OnLoginListener() {
			@Override
			public void onLoginSuccess() {
				UserInfo user = Session.getInstance().getCurUserInfo();
				AuthInfo info = new AuthInfo();
				info.uid = user.uid;
				info.nickname = user.nickName;
				info.type = user.source;
				info.profileUrl = user.picAddress;
				listener.loginSuccess(info);
			}

			@Override
			public void onLoginFail() {
				listener.loginFail();
			}
		};
		if (type == AuthType.WX_AUTH) {
			if (WXAgent.isWXInstallAndSupport()) {
				IntentFilter filter = new IntentFilter("waqu_auth");
				filter.addAction("action_share_fail");
				LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
						String code = intent.getStringExtra("code");
						if (code == null) {
							onLogin.onLoginFail();
						} else {
							new LoginAction(activity, "wechat", code, code, onLogin).start();
						}
					}
				}, filter);
				WXAgent.sendRequestAuth();
			}
		} else if (type == AuthType.QQ_AUTH) {
			TencentAuth.getInstance().login(activity, onLogin);
		} else {
			SinaAuth.getInstance().login(activity, onLogin);
		}
	}
}
