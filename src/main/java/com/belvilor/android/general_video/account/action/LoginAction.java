/*
 * Sends a third-party login to the server and switches the app to the user it returns. start()
 * posts the SNS name, openid, token and current profile. onSuccess rejects any answer that lacks
 * success or a user, or whose user is a guest. Otherwise it switches users, then tells the home
 * handler, starts the data sync and reports success in that order. Every failure path, whether a
 * bad answer, a network error, an auth failure or a failed switch, ends in mListener.onLoginFail,
 * so mListener must not be null.
 */
package com.belvilor.android.general_video.account.action;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.profile.SwitchProfileFactory;
import com.belvilor.android.general_video.sync.SyncDataForLoginAction;
import com.belvilor.android.general_video.ui.logincontrollerview.LoginFloatWindowView.OnLoginListener;
import com.belvilor.android.general_video.utils.UserUtil;
import com.google.gson.annotations.Expose;

import java.util.Arrays;

/**
 * 第三方登录: the account a third party (QQ, 微博) vouched for goes to the server, which answers its
 * user; the app then switches to that user (SwitchProfileFactory, which logs it into the Session).
 */
public class LoginAction extends GsonRequestWrapper<LoginAction.LoginContent> {

	/** 登录方式 */
	public static final int TYPE_QQ = 2;
	/**
	 * Login type constants for callers; this class itself sends mSns as text.
	 */
	public static final int TYPE_SINA = 3;

	/** 主页收到后刷新为新用户 (MainActivity.MSG_USER_CHANGED) */
	private static final int MSG_USER_CHANGED = 110;

	/**
	 * Profile names isLegalProfile accepts.
	 */
	private static final String[] LEGAL_PROFILES = {"general_and", UserInfo.PROFILE_ADULT, "general_women", "general_aged", "general_child"};

	private final Activity mActivity;
	private final String mSns;
	private final String mOpenId;
	private final String mToken;
	private final OnLoginListener mListener;

	public LoginAction(Activity activity, String sns, String openId, String token, OnLoginListener listener) {
		mActivity = activity;
		mSns = sns;
		mOpenId = openId;
		mToken = token;
		mListener = listener;
	}

	public static boolean isLegalProfile(String profile) {
		// Exact, case-sensitive match; null is never legal, since the list holds no null.
		return Arrays.asList(LEGAL_PROFILES).contains(profile);
	}

	public void start() {
		start(Request.Method.POST, LoginContent.class);
	}

	@Override
	protected String generalUrl() {
		return WaquAPI.getInstance().getHost() + "api/user/login.json";
	}

	@Override
	protected ArrayMap<String, String> getPostParams() {
		ArrayMap<String, String> params = PostParams.getPostParams();
		params.put("sns", mSns);
		params.put("openid", mOpenId);
		params.put("token", mToken);
		// Sends the profile in use at send time, which may be a guest profile.
		params.put(PostParams.PROFILE, PrefsUtil.getProfile());
		return params;
	}

	@Override
	protected void onSuccess(LoginContent response) {
		// A guest user in the answer counts as a failed login, so a login can't switch the app
		// back to a guest.
		if (response == null || !response.success || response.userInfo == null || response.userInfo.isSidUser()) {
			mListener.onLoginFail();
			return;
		}
		UserInfo oldUser = Session.getInstance().getCurUserInfo();
		// With no current session user, the guest user stands in as the old user.
		SwitchProfileFactory.switchUser(mActivity, oldUser != null ? oldUser : UserUtil.getDefaultSidUserInfo(), response.userInfo,
				new SwitchProfileFactory.SwitchProfileListener() {
					@Override
					public void switchSuccess(UserInfo oldUser, UserInfo newUser) {
						Handler handler = WaquApplication.getInstance().getMainMessageHandler();
						// The home screen may not have registered a handler yet. In that case no
						// message is sent, but sync and success still go ahead.
						if (handler != null) {
							Message msg = handler.obtainMessage(MSG_USER_CHANGED);
							Bundle bundle = new Bundle();
							bundle.putSerializable("old_user", oldUser);
							bundle.putSerializable("new_user", newUser);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
						SyncDataForLoginAction.getInstance().syncServiceData();
						mListener.onLoginSuccess();
					}

					@Override
					public void switchFail() {
						mListener.onLoginFail();
					}
				});
	}

	@Override
	protected void onError(int errorCode, VolleyError error) {
		mListener.onLoginFail();
	}

	@Override
	protected void onAuthFailure(int errorCode) {
		mListener.onLoginFail();
	}

	/** 账号接口的回答: success, the reason when not, and the user for a login */
	public static class LoginContent extends DataContent {
		@Expose
		public boolean success;
		@Expose
		public String msg;
		@Expose
		public UserInfo userInfo;
	}
}
