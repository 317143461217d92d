/*
 * Host-side panel, inflated into an AvLiveActivity, for setting the minimum wadiamond price of the
 * top comment. updateTopComment stores the current TopComment and lifts the input above its
 * minimum. Plus and minus change the field by one within that bound, and the set button posts the
 * price and hides the panel on success. updateTopComment must run before minus or set is pressed,
 * because both read mCurTopComment.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.live.model.TopComment;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;

import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.utils.ShortcutsUtil;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class LiveSetShowLoveView extends RelativeLayout implements View.OnClickListener {

	private ImageView mPlusBtn;
	private ImageView mMinusBtn;
	private TextView mSetLoveBtn;
	EditText mMinWaDiamondET;
	AvLiveActivity mLiveActivity;
	private TopComment mCurTopComment;

	public LiveSetShowLoveView(Context context) {
		super(context);
		init();
	}

	public LiveSetShowLoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(11)
	public LiveSetShowLoveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// The hosting context must be an AvLiveActivity, or this cast throws ClassCastException.
		mLiveActivity = (AvLiveActivity) getContext();
		inflate(mLiveActivity, R.layout.include_show_love_settings_view, this);
		mMinWaDiamondET = (EditText) findViewById(R.id.tv_min_wadiamond_count);
		mPlusBtn = (ImageView) findViewById(R.id.img_plus);
		mMinusBtn = (ImageView) findViewById(R.id.img_minus);
		mSetLoveBtn = (TextView) findViewById(R.id.tv_set_love);

		mPlusBtn.setOnClickListener(this);
		mMinusBtn.setOnClickListener(this);
		mSetLoveBtn.setOnClickListener(this);

		// The root is made clickable so taps on the panel background are consumed here; onClick
		// ignores them because no branch matches the root view.
		setOnClickListener(this);
	}

	public void updateTopComment(TopComment topComment) {
		mCurTopComment = topComment;
		// The price must stay strictly above the current minimum: with minWadiamond 50, a field
		// showing 30 or 50 becomes 51, while 60 is kept.
		if (getCurrentWaDiamond() <= topComment.minWadiamond) {
			mMinWaDiamondET.setText(String.valueOf(topComment.minWadiamond + 1));
		}
	}

	private int getCurrentWaDiamond() {
		String countStr = mMinWaDiamondET.getText().toString();
		// Text that passes the StringUtil.isNull check counts as 0; otherwise Integer.valueOf throws on
		// non-digit or over-int text.
		return StringUtil.isNull(countStr) ? 0 : Integer.valueOf(countStr);
	}

	@Override
	public void onClick(View v) {
		if (v == mPlusBtn) {
			int currentDianmond = getCurrentWaDiamond();
			// At 999999999 a toast is shown and the text is left as it is; below that the value
			// goes up by one.
			if (currentDianmond >= 999999999) {
				CommonUtil.showToast("最高价不能高于999999999蛙钻!");
			}else {
				++currentDianmond;
				mMinWaDiamondET.setText(String.valueOf(currentDianmond));
			}
		}else if (v == mMinusBtn) {
			// The lower bound is minWadiamond + 1: with minimum 50, pressing minus at 51 gives 50,
			// which shows the toast and leaves 51.
			int count = getCurrentWaDiamond() - 1;
			if (count < mCurTopComment.minWadiamond + 1) {
				CommonUtil.showToast("不能更低啦");
			}else {
				mMinWaDiamondET.setText(String.valueOf(count));
			}
		}else if (v == mSetLoveBtn) {
			setLove();
		}
	}

	private void setLove() {
		// Nothing is submitted once the activity is finishing.
		if (mLiveActivity.isFinishing()) {
			return;
		}
		final int minWaDiamond = getCurrentWaDiamond();
		// This rechecks the bound because the field can also be typed into directly.
		if (minWaDiamond < mCurTopComment.minWadiamond + 1) {
			CommonUtil.showToast("最低价不能少于" + (mCurTopComment.minWadiamond + 1) + "蛙钻");
		}else {
			// The dialog is shown before the request, and both callbacks dismiss it only when the
			// activity is still alive.
			final ProgressDialog dialog = MProgressDialog.dialog(mLiveActivity, "正在提交最低价...");
			new GsonRequestWrapper<ResultInfoContent>() {
				@Override
				protected String generalUrl() {
					return WaquAPI.getInstance().LIVE_TOP_COMMENT_PRICE;
				}

				@Override
				protected ArrayMap<String, String> getPostParams() {
					ArrayMap<String, String> params = new ArrayMap<String, String>();
					// An empty lsid is sent when the activity has no live object.
					params.put("lsid", mLiveActivity.getLive() == null ? "" : mLiveActivity.getLive().lsid);
					params.put("minWadiamond", String.valueOf(minWaDiamond));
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
					// An auth failure goes through onError, so it gets the same dismissal and
					// failure toast.
					onError(errorCode, null);
				}

				@Override
				protected void onError(int errorCode, VolleyError error) {
					if (!mLiveActivity.isFinishing() && dialog != null) {
						dialog.dismiss();
						CommonUtil.showToast("设置最低价失败,请重试!");
					}
				}

				@Override
				protected void onSuccess(ResultInfoContent content) {
					if (!mLiveActivity.isFinishing() && dialog != null) {
						dialog.dismiss();
						if (content == null) {
							CommonUtil.showToast("设置最低价失败,请重试!");
						}else {
							// A server rejection shows the server's message and keeps the panel
							// visible for another try.
							if (!content.success) {
								CommonUtil.showToast(content.msg);
							}else {
								// On success the keyboard and panel are hidden and an analytics
								// event is logged.
								ShortcutsUtil.hideSoftInput(mLiveActivity, mMinWaDiamondET);
								CommonUtil.showToast("设置成功!");
								LiveSetShowLoveView.this.setVisibility(View.GONE);
								Analytics.getInstance().event("btncli", new String[] {"type:set_suc"});
							}
						}
					}
				}
			}.start(1, ResultInfoContent.class);
		}
	}
}
