/*
 * Screen for applying to become an anchor. The form is built in code, and creation starts
 * Need2RegisterTask. If applying is allowed, RegisterOldInfoTask fetches earlier answers and fills
 * only the fields the user has not filled. Otherwise a reason is shown and the screen closes.
 * Submit checks the name and a mobile number matching 1 followed by 10 digits, then posts
 * realName, mobile and intro plus the public params. A progress dialog is closed on every outcome,
 * and the screen finishes only on success.
 */
package com.belvilor.android.general_video.live.txy.invite_live;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.content.RegisterOldInfoContent;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.live.txy.invite_live.task.Need2RegisterTask;
import com.belvilor.android.general_video.live.txy.invite_live.task.RegisterOldInfoTask;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;

/**
 * 申请成为主播: 先验证主播权限 (Need2RegisterTask), 需要注册时填写姓名、手机号和介绍
 * (已填写过的资料由 RegisterOldInfoTask 带出) 提交服务端, 等待审核
 */
public class ApplyForAnchorActivity extends BaseActivity implements Need2RegisterTask.Need2RegisterListener,
		RegisterOldInfoTask.RegisterOldInfoListener {

	private EditText mRealNameEdt;
	private EditText mMobileEdt;
	private EditText mIntroEdt;

	public static void invoke(Context context) {
		Intent intent = new Intent(context, ApplyForAnchorActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is built in code: a title bar whose action button submits, followed by three
		// inputs.
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new BaseTitleBar(this);
		mTitleBar.mTitleContent.setText("申请主播");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mAction.setText("提交");
		mTitleBar.setActionVisible(true);
		root.addView(mTitleBar);
		mRealNameEdt = new EditText(this);
		// with an id the system keeps what is typed when it rebuilds the page
		mRealNameEdt.setId(R.id.et_real_name);
		mRealNameEdt.setHint("真实姓名");
		root.addView(mRealNameEdt);
		mMobileEdt = new EditText(this);
		mMobileEdt.setId(R.id.et_mobile);
		mMobileEdt.setHint("手机号");
		mMobileEdt.setInputType(InputType.TYPE_CLASS_PHONE);
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		// The bound mobile number, if any, is filled in first. getOldInfoSuccess may replace it.
		if (userInfo != null && StringUtil.isNotNull(userInfo.bindMobile)) {
			mMobileEdt.setText(userInfo.bindMobile);
		}
		root.addView(mMobileEdt);
		mIntroEdt = new EditText(this);
		mIntroEdt.setId(R.id.et_intro);
		mIntroEdt.setHint("介绍一下自己和直播内容");
		root.addView(mIntroEdt);
		setContentView(root);
		mTitleBar.mAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apply();
			}
		});
		// The check runs while the form is already on screen, and the user can type before it
		// returns.
		new Need2RegisterTask(this, this).start(ResultInfoContent.class);
	}

	/**
	 * 需要注册时带出已填写过的资料; 不需要 (已是主播或正在审核) 时提示原因并退出
	 */
	@Override
	public void onNeed2RegisterSuccess(ResultInfoContent model) {
		// A failed or null result closes the screen, showing the server's message, or a fixed one
		// if there is none.
		if (model != null && model.success) {
			new RegisterOldInfoTask(this).start(RegisterOldInfoContent.class);
		} else {
			CommonUtil.showToast(this, model != null && StringUtil.isNotNull(model.msg) ? model.msg : "获取直播权限失败，请稍后重试", Toast.LENGTH_LONG);
			finish();
		}
	}

	@Override
	public void onNeed2RegisterFail() {
		// A request failure closes the screen without a message.
		finish();
	}

	@Override
	public void getOldInfoSuccess(RegisterOldInfoContent content) {
		// The saved name fills the field only if it is still empty, so text the user typed or text
		// restored by the system is kept.
		if (StringUtil.isNotNull(content.realName) && mRealNameEdt.getText().length() == 0) {
			mRealNameEdt.setText(content.realName);
		}
		String curMobile = mMobileEdt.getText().toString();
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		// The saved mobile number replaces the field when it is empty or still holds only the
		// bound number. For example, a field showing the bound number becomes the saved one, but a
		// number the user typed is kept.
		if (StringUtil.isNotNull(content.mobile) && (curMobile.length() == 0
				|| (userInfo != null && curMobile.equals(userInfo.bindMobile)))) {
			mMobileEdt.setText(content.mobile);
		}
		if (StringUtil.isNotNull(content.intro) && mIntroEdt.getText().length() == 0) {
			mIntroEdt.setText(content.intro);
		}
	}

	@Override
	public void getOldInfoFail() {
	}

	private void apply() {
		final String realName = mRealNameEdt.getText().toString().trim();
		final String mobile = mMobileEdt.getText().toString().trim();
		final String intro = mIntroEdt.getText().toString().trim();
		// The name must be non-empty after trimming, and the mobile number must be exactly 11
		// digits starting with 1. For example, "12345678901" passes, while "2345678901" or
		// "+8612345678901" does not.
		if (StringUtil.isNull(realName) || !mobile.matches("1\\d{10}")) {
			CommonUtil.showToast(this, "请填写真实姓名和11位手机号", Toast.LENGTH_SHORT);
			return;
		}
		// This dialog is dismissed in each of the three callbacks below.
		final ProgressDialog dialog = MProgressDialog.dialog(this, "正在提交申请...");
		new GsonRequestWrapper<LiveUserInfoContent>() {
			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().LIVE_APPLY_ANCHOR;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = new ArrayMap<String, String>();
				params.put("realName", realName);
				params.put("mobile", mobile);
				params.put("intro", intro);
				// The common public parameters are added to the same map after the form fields.
				PostParams.generalPubParams(params);
				return params;
			}

			@Override
			protected void onSuccess(LiveUserInfoContent content) {
				MProgressDialog.dismiss(dialog);
				// Only a successful result closes the screen. Otherwise the form stays open so the
				// user can submit again.
				if (content != null && content.success) {
					CommonUtil.showToast(mContext, "申请已提交，请耐心等待审核", Toast.LENGTH_LONG);
					finish();
				} else {
					CommonUtil.showToast(mContext, content != null && StringUtil.isNotNull(content.msg) ? content.msg : "申请失败，请稍后重试", Toast.LENGTH_SHORT);
				}
			}

			@Override
			protected void onAuthFailure(int status) {
				MProgressDialog.dismiss(dialog);
				CommonUtil.showToast(mContext, "申请失败，请稍后重试", Toast.LENGTH_SHORT);
			}

			@Override
			protected void onError(int status, VolleyError error) {
				MProgressDialog.dismiss(dialog);
				CommonUtil.showToast(mContext, "申请失败，请稍后重试", Toast.LENGTH_SHORT);
			}
		}.start(Request.Method.POST, LiveUserInfoContent.class);
	}

	@Override
	public String getRefer() {
		return "papply_anchor";
	}
}
