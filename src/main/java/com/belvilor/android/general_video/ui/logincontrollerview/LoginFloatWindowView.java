/*
 * A vertical white panel with three centred text rows: the two login choices and cancel. A tap on
 * a login row stores the chosen type in mLoginType, logs an analytics event with the refer, source
 * and type, and starts the matching SDK login with the host activity and the listener. Cancel only
 * hides the panel. The host reads getLoginType afterwards to decide which SDK receives its
 * activity result.
 */
package com.belvilor.android.general_video.ui.logincontrollerview;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.account.action.LoginAction;
import com.belvilor.android.general_video.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.general_video.account.auth.thirdparty.TencentAuth;
import com.belvilor.android.general_video.ui.BaseActivity;

/**
 * 登录浮层: QQ and 微博 login over a page. The page forwards its onActivityResult to the SDK of
 * getLoginType() and hears the outcome through OnLoginListener.
 */
public class LoginFloatWindowView extends LinearLayout implements View.OnClickListener {

	private final BaseActivity mActivity;
	private final String mRefer;
	private final String mSource;
	private final OnLoginListener mListener;
	private final TextView mQQTv;
	private final TextView mSinaTv;
	private final TextView mCancelTv;
	/** 最近一次选的登录方式, 0 before any */
	private int mLoginType;

	public LoginFloatWindowView(BaseActivity activity, String refer, String source, OnLoginListener listener) {
		super(activity);
		mActivity = activity;
		mRefer = refer;
		mSource = source;
		mListener = listener;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
		// Rows are added in this order, so the TYPE_QQ row is on top and cancel is at the bottom.
		mQQTv = addItem(R.string.label_qq_login);
		mSinaTv = addItem(R.string.label_weibo_login);
		mCancelTv = addItem(android.R.string.cancel);
	}

	private TextView addItem(int textRes) {
		TextView tv = new TextView(getContext());
		tv.setText(textRes);
		tv.setGravity(Gravity.CENTER);
		// 30 pixels above and below each row, not scaled by screen density.
		tv.setPadding(0, 30, 0, 30);
		tv.setOnClickListener(this);
		addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return tv;
	}

	public void hideCancelLogin() {
		mCancelTv.setVisibility(View.GONE);
	}

	public int getLoginType() {
		return mLoginType;
	}

	/**
	 * QQ 网页授权 answered OK (request 143): the QQ login goes on.
	 */
	public void loginTencentWebView() {
		login(LoginAction.TYPE_QQ);
	}

	@Override
	public void onClick(View v) {
		if (v == mQQTv) {
			login(LoginAction.TYPE_QQ);
		} else if (v == mSinaTv) {
			login(LoginAction.TYPE_SINA);
		} else if (v == mCancelTv) {
			// This only hides the panel; the listener is not told about the cancel.
			setVisibility(View.GONE);
		}
	}

	private void login(int type) {
		mLoginType = type;
		Analytics.getInstance().event("lgin", "refer:" + mRefer, "source:" + mSource, "type:" + type);
		// Any type other than TYPE_QQ goes to SinaAuth; this class only passes TYPE_QQ or
		// TYPE_SINA.
		if (type == LoginAction.TYPE_QQ) {
			TencentAuth.getInstance().login(mActivity, mListener);
		} else {
			SinaAuth.getInstance().login(mActivity, mListener);
		}
	}

	public interface OnLoginListener {
		void onLoginSuccess();

		void onLoginFail();
	}
}
