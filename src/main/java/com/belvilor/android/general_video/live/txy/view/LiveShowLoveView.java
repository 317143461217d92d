/*
 * Viewer-side panel for buying the top comment with wadiamonds: an amount field, a message field
 * and a submit button. updateTopComment supplies the current minimum and step, and plus and minus
 * step the amount by btnAddStep without going below that minimum. Submit checks login, minimum
 * price, local balance and sensitive words. It then opens a recharge dialog when the balance is
 * short, or else deducts the bid from the cached balance and posts it, adding it back on any
 * failure. updateTopComment must run before plus or minus is pressed.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.TopCommentContent;
import com.belvilor.android.general_video.live.txy.im.manager.SensitiveWordManager;
import com.belvilor.android.general_video.live.model.TopComment;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.pay.ui.PayActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;

import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.utils.ShortcutsUtil;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class LiveShowLoveView extends LinearLayout implements View.OnClickListener {

	private ImageView mPlusBtn;
	private ImageView mMinusBtn;
	EditText mLoveContentEt;
	private EditText mCostDiamondTv;
	private TextView mSubmitBtn;
	AvLiveActivity mLiveActivity;
	/**
	 * This is read once when the view is built, and its payWadiamond is changed locally by each
	 * submit and rollback.
	 */
	UserInfo mUserInfo;
	TopComment mCurTopComment;
	/**
	 * The dialog is created on first need and reused afterwards.
	 */
	LiveExistDialog mPayDialog;
	
	public LiveShowLoveView(Context context) {
		super(context);
		initView();
	}

	public LiveShowLoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@TargetApi(11)
	public LiveShowLoveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		mLiveActivity = (AvLiveActivity) getContext();
		inflate(mLiveActivity, R.layout.include_live_show_love_view, this);
		mPlusBtn = (ImageView) findViewById(R.id.tv_plus);
		mMinusBtn = (ImageView) findViewById(R.id.tv_minus);
		mCostDiamondTv = (EditText) findViewById(R.id.tv_cost_wadiamond_count);
		mLoveContentEt = (EditText) findViewById(R.id.et_love_content);
		mSubmitBtn = (TextView) findViewById(R.id.tv_submit_love);

		mPlusBtn.setOnClickListener(this);
		mMinusBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		setOnClickListener(this);
		// An IllegalUserException here leaves mUserInfo null, which sends every submit to login.
		try {
			mUserInfo = Session.getInstance().getUserInfo();
		} catch (IllegalUserException e) {
		}
	}
	public void updateTopComment(TopComment topComment) {
		mCurTopComment = topComment;
		// Here the minimum itself is allowed: with minWadiamond 50, a field showing 30 becomes 50.
		if (getCurrentWaDiamond() < topComment.minWadiamond) {
			mCostDiamondTv.setText(String.valueOf(topComment.minWadiamond));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mPlusBtn) {
			int currentDianmond = getCurrentWaDiamond();
			if (currentDianmond >= 999999999) {
				CommonUtil.showToast(getContext(), "最高价不能高于999999999蛙钻!", 0);
			}else {
				// The step comes from the top comment: 100 with btnAddStep 10 becomes 110.
				currentDianmond += mCurTopComment.btnAddStep;
				mCostDiamondTv.setText(String.valueOf(currentDianmond));
			}
		}else if (v == mMinusBtn) {
			// Example: field 60, step 10, minimum 55 gives 50, which is below 55, so the toast is
			// shown and 60 is kept.
			int count = getCurrentWaDiamond() - mCurTopComment.btnAddStep;
			if (count < mCurTopComment.minWadiamond) {
				CommonUtil.showToast(mLiveActivity, "不能更低啦", Toast.LENGTH_SHORT);
			}else {
				mCostDiamondTv.setText(String.valueOf(count));
			}
		}else if (v == mSubmitBtn) {
			checkWaDiamondAndSubmit();
		}
	}

	private int getCurrentWaDiamond() {
		String countStr = mCostDiamondTv.getText().toString();
		return StringUtil.isNull(countStr) ? 0 : Integer.valueOf(countStr);
	}

	private void checkWaDiamondAndSubmit() {
		// This returns silently until updateTopComment has supplied a top comment.
		if (mCurTopComment == null) {
			return;
		}
		// A null user (session lookup failed) or a sid user is sent to login instead.
		if (mUserInfo != null && !mUserInfo.isSidUser()) {
			int currentWaDiamond = getCurrentWaDiamond();
			if (currentWaDiamond < mCurTopComment.minWadiamond) {
				CommonUtil.showToast("出价必须不能少于" + mCurTopComment.minWadiamond + "蛙钻");
				return;
			}
			//充值蛙钻
			if (currentWaDiamond > mUserInfo.payWadiamond) {
				// This is reached when the bid is above the locally held balance, for example a
				// bid of 100 against payWadiamond 80.
				rechargeWaDiamond();
			}else {
				//表白
				String contentStr = mLoveContentEt.getText().toString();
				if(StringUtil.isNull(contentStr)) {
					CommonUtil.showToast(mLiveActivity, "请输入表白内容", Toast.LENGTH_SHORT);
				}else if (!contentStr.equals(SensitiveWordManager.getInstance().replaceSensitiveWord(contentStr))) {
					CommonUtil.showToast(mLiveActivity, "表白包含敏感词,请重新输入", Toast.LENGTH_SHORT);
				}else {
					submitLoveContent(currentWaDiamond, contentStr);
				}
			}
		}else {
			LoginControllerActivity.invoke(mLiveActivity, 0, mLiveActivity.getRefer(), 
					mLiveActivity.getLive(), mLiveActivity.getString(R.string.login_tip_show_love)
					, "show_love");
		}
	}

	private void rechargeWaDiamond() {
		// If the reused dialog is already showing, it is dismissed first and then shown again with
		// this prompt and listener.
		if (mPayDialog == null) {
			mPayDialog = new LiveExistDialog(mLiveActivity);
		}else if (mPayDialog.isShowing()) {
			mPayDialog.dismiss();
		}
		Analytics.getInstance().event("chipps", new String[] {"refer:recharge_dia_top", "source:" + mLiveActivity.getSourceRefer()});
		mPayDialog.showDialog(-1, "蛙钻不足，是否去充值?", "去充值", "暂不充值",
				new LiveExistDialog.LiveDialogListener() {

					@Override
					public void posListener() {
						if (mLiveActivity != null && !mLiveActivity.isFinishing()) {
							mPayDialog.dismiss();
						}
						// The pay screen opens even when the dismissal above is skipped; the refer
						// value gets the suffix "_top".
						PayActivity.invoke(mLiveActivity, "wadiamond", mLiveActivity.getRefer() + "_top", 138);
						Analytics.getInstance().event("btncli", new String[] {"refer:recharge_dia_top", "type:recharge", "source:" + mLiveActivity.getSourceRefer()});
					}

					@Override
					public void cancleListener() {
						if (mLiveActivity != null && !mLiveActivity.isFinishing()) {
							mPayDialog.dismiss();
						}
					}
				});
	}

	private void submitLoveContent(final long waDiamond, final String loveContent) {
		Analytics.getInstance().event("btncli", new String[] {"type:top_con", "source:" + mLiveActivity.getSourceRefer()});
		//扣蛙钻
		mUserInfo.payWadiamond -= waDiamond;
		// The bid is already taken from the cached balance before this request runs. Auth failure,
		// error, null content and success=false all call rollBack to add the same amount back, and
		// only a successful response keeps the deduction.
		new GsonRequestWrapper<TopCommentContent>() {
			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().LIVE_TOP_COMMENT;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = new ArrayMap<String, String>();
				params.put("lsid", mLiveActivity.getLive() == null ? "" : mLiveActivity.getLive().lsid);
				params.put("comment", loveContent);
				params.put("wadiamond", String.valueOf(waDiamond));
				PostParams.generalPubParams(params);
				return params;
			}

			@Override
			protected boolean needRetry() {
				return false;
			}

			@Override
			protected int getTimeOutMs() {
				return 20000;
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				rollBack();
				CommonUtil.showToast(mLiveActivity, "表白失败!请重试", Toast.LENGTH_SHORT);
			}
			@Override
			protected void onError(int errorCode, VolleyError error) {
				rollBack();
				CommonUtil.showToast(mLiveActivity, "表白失败!请重试", Toast.LENGTH_SHORT);
			}

			@Override
			protected void onSuccess(TopCommentContent content) {
				if (content == null) {
					rollBack();
					CommonUtil.showToast(mLiveActivity, "表白失败!请重试", Toast.LENGTH_SHORT);
				}else {
					if (!content.success) {
						// On a rejection the server's new minimum is stored, so later plus, minus
						// and submit checks use it; the amount field itself is not changed.
						mCurTopComment.minWadiamond = content.minWadiamond;
						rollBack();
						CommonUtil.showToast(mLiveActivity, content.msg, Toast.LENGTH_SHORT);
					}else {
						// The top comment view in the activity is updated only when the response
						// carries an imMsg with a topComment.
						if (content.imMsg != null && content.imMsg.topComment != null) {
							mLiveActivity.showLoveView(content.imMsg.topComment);
						}
						// The message is cleared, while the amount field keeps its value for the
						// next bid.
						mLoveContentEt.setText("");
						LiveShowLoveView.this.setVisibility(View.GONE);
						ShortcutsUtil.hideSoftInput(mLiveActivity, mLoveContentEt);
						CommonUtil.showToast(mLiveActivity, "表白成功!", Toast.LENGTH_SHORT);
					}
				}
			}
			//回滚
			private void rollBack() {
				mUserInfo.payWadiamond += waDiamond;
			}
		}.start(1, TopCommentContent.class);
	}
}
