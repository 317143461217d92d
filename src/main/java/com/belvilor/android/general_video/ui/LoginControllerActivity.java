/*
 * Shows the login view, with the optional tip above it. invoke starts it for a result under
 * request code 119 from an Activity, or as a new task otherwise. A success returns RESULT_OK and
 * closes the page; a failure only toasts. Third-party sign-in results come back through
 * onActivityResult and are handed to the QQ or Sina handler chosen by the view's current login
 * type. The live passed in only feeds the analytics info.
 */
package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.account.action.LoginAction;
import com.belvilor.android.general_video.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.general_video.account.auth.thirdparty.TencentAuth;
import com.belvilor.android.general_video.ui.logincontrollerview.LoginFloatWindowView;

/**
 * 登录页: why a login is needed (tip), then the QQ/微博 login of LoginFloatWindowView. A login ends
 * the page with RESULT_OK under request code 119, the code under which the pages that wait for a
 * login (the forecast, the article, 消息) take it; a failed one leaves it open. The int that each
 * caller passes (0) is not read.
 */
public class LoginControllerActivity extends BaseActivity implements LoginFloatWindowView.OnLoginListener {

	private LoginFloatWindowView mLoginView;
	private Live mLive;

	/**
	 * No live and no tip, with an empty source.
	 */
	public static void invoke(Context context, int type, String refer) {
		invoke(context, type, refer, null, null, "");
	}

	public static void invoke(Context context, int type, String refer, String tip, String source) {
		invoke(context, type, refer, null, tip, source);
	}

	public static void invoke(Context context, int type, String refer, Live live, String tip, String source) {
		Intent intent = new Intent(context, LoginControllerActivity.class);
		intent.putExtra("source_refer", refer);
		intent.putExtra("live", live);
		intent.putExtra("tip", tip);
		intent.putExtra("source", source);
		// Only an Activity can receive the result; other contexts need FLAG_ACTIVITY_NEW_TASK to
		// start an activity and get no result back.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 119);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		mLive = (Live) getIntent().getSerializableExtra("live");
		mLoginView = new LoginFloatWindowView(this, mSourceRefer, getIntent().getStringExtra("source"), this);
		mLoginView.hideCancelLogin();
		String tip = getIntent().getStringExtra("tip");
		if (StringUtil.isNotNull(tip)) {
			TextView tipTv = new TextView(this);
			tipTv.setText(tip);
			tipTv.setGravity(Gravity.CENTER);
			// Added as the first child, so the tip comes before the login controls.
			mLoginView.addView(tipTv, 0);
		}
		setContentView(mLoginView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// info carries the live's lsid, or an empty string when no live was passed.
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + mSourceRefer, "info:" + (mLive == null ? "" : mLive.lsid), "rseq:" + getReferSeq());
	}

	@Override
	public String getRefer() {
		return "plogin";
	}

	@Override
	public void onLoginSuccess() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onLoginFail() {
		CommonUtil.showToast(this, "登录失败，请重新登录", Toast.LENGTH_SHORT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other login type passes the result straight to the base activity.
		if (mLoginView.getLoginType() == LoginAction.TYPE_QQ) {
			TencentAuth.getInstance().onActivityResult(requestCode, resultCode, data);
		} else if (mLoginView.getLoginType() == LoginAction.TYPE_SINA) {
			SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
