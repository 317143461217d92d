/*
 * Shows a slide-up control menu over a live broadcast and sends each tapped item either to the
 * hosting live activity or to a listener. All six menu items and the view itself share one click
 * handler, which first hides the menu and then picks a branch by comparing the clicked view
 * against each item. Before each display, showView refreshes the beauty item, the live-mode label
 * and icon, and the mirror icon from current state. Switching the live mode goes from a
 * confirmation dialog to a POST request, and only a successful reply carrying an IM message is
 * passed to the activity's changeLiveMode. The mirror setting lives in the common boolean
 * preference "flag_live_mirror", defaulting to true, and both initMirrorMenu and the mirror click
 * read it.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tencent.av.sdk.AVVideoCtrl;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.ui.widget.CommonDialog;

public class LiveControlMenuView extends AbsBaseLiveView implements View.OnClickListener {

	private TextView mChangeLiveMenuTv;
	private TextView mBeautMenuTv;
	private TextView mMessageMenuTv;
	private TextView mMicMenuTv;
	private TextView mMirrorMenuTv;
	private TextView mRistMenuTv;
	private LinearLayout mMenuContentLayer;
	/**
	 * Receives only the message item's click; the other items act on the activity directly.
	 */
	private OnMenuClick mListener;
	
	/**
	 * Created on the first mode-switch request and reused for every later one.
	 */
	private CommonDialog mCommonDialog;
	
	public LiveControlMenuView(Context context) {
		super(context);
		initView();
	}

	public LiveControlMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LiveControlMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
		// Uses mAvLiveActivity right after the super constructor returns, so that field must
		// already be set by then.
		LayoutInflater.from(mAvLiveActivity).inflate(R.layout.layer_live_menu, this);
		
		mMessageMenuTv = (TextView) findViewById(R.id.tv_message_menu);
		mMicMenuTv = (TextView) findViewById(R.id.tv_mic_menu);
		mBeautMenuTv = (TextView) findViewById(R.id.tv_beaut_menu);
		mChangeLiveMenuTv = (TextView) findViewById(R.id.tv_change_live_menu);
		mMirrorMenuTv = (TextView) findViewById(R.id.tv_mirror_menu);
		mRistMenuTv = (TextView) findViewById(R.id.tv_rist_menu);
		mMenuContentLayer = (LinearLayout) findViewById(R.id.layout_menu);
		
		mMessageMenuTv.setOnClickListener(this);
		mMicMenuTv.setOnClickListener(this);
		mBeautMenuTv.setOnClickListener(this);
		mChangeLiveMenuTv.setOnClickListener(this);
		mMirrorMenuTv.setOnClickListener(this);
		mRistMenuTv.setOnClickListener(this);
		
		// A tap on the menu's own area matches no item branch in onClick, so it only hides the
		// menu.
		this.setOnClickListener(this);
	}
	
	public void setOnMenuClickListener(OnMenuClick onMenuClick) {
		this.mListener = onMenuClick;
	}
	
	private void changeLiveType() {
		if(mCommonDialog == null) {
			mCommonDialog = new CommonDialog(mAvLiveActivity);
		}
		
		final String tipWaCoin = "切换普通直播后，将允许房间观众直接赠送主播蛙币和各种礼物。";
		String tipDiamond = "切换蛙钻直播后，房间观众将无法直接赠送主播蛙币，主播已收到蛙币保留。";
		
		// The confirm handler captures this same Live object, so switchLiveMode reads its
		// receiveWacoin when the user confirms.
		final Live live = mAvLiveActivity.getLive();
		
		// Title and message describe the target mode: a live that currently has receiveWacoin true
		// is offered the diamond mode, and one with false is offered the ordinary mode.
		mCommonDialog.setTitle(live.receiveWacoin ? "切换蛙钻直播" : "切换普通直播");
		mCommonDialog.setMessage(live.receiveWacoin ? tipDiamond : tipWaCoin);
		
		// Both listeners are set again on every call, replacing those of the reused dialog, so the
		// captured Live is always the current one.
		mCommonDialog.setPositiveListener("切换", new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCommonDialog.hideDialog();
				switchLiveMode(live);
			}
		});
		
		mCommonDialog.setCancelListener("放弃", new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCommonDialog.hideDialog();
			}
		});
		
		mCommonDialog.showDialog();
	}
	
	@Override
	public void showView() {
		// The beauty item is only ever made visible here; when beauty is disabled it keeps
		// whatever visibility it already had.
		if(AVVideoCtrl.isEnableBeauty()){
			mBeautMenuTv.setVisibility(View.VISIBLE);
		}
		
		if (mAvLiveActivity != null && mAvLiveActivity.getLive() != null) {
			mChangeLiveMenuTv.setText(mAvLiveActivity.getLive().receiveWacoin ? "蛙钻直播" : "普通直播");
			mChangeLiveMenuTv.setCompoundDrawablesWithIntrinsicBounds(0, mAvLiveActivity.getLive().receiveWacoin ?
					R.drawable.ic_change_live_diamond : R.drawable.ic_change_live_wacoin, 0, 0);
		}
		
		// Recomputed on every show, since the icon depends on the source and on which camera is
		// active.
		initMirrorMenu();
		
		super.showView();
		showViewAnim(mMenuContentLayer, getAnimation(R.anim.slide_from_bottom));
	}

	public void initMirrorMenu() {
		// A source that is not Waqu hides the item but keeps its space; with the front camera the
		// icon follows the stored preference; with any other camera a forbidden icon is shown.
		if (!mAvLiveActivity.isWaquSource()) {
			mMirrorMenuTv.setVisibility(View.INVISIBLE);
		} else if (mAvLiveActivity.isFrontCamera()) {
			boolean isMirror = PrefsUtil.getCommonBooleanPrefs("flag_live_mirror", true);
			if (isMirror) {
				mMirrorMenuTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_live_mirror_on, 0, 0);
			} else {
				mMirrorMenuTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_live_mirror_off, 0, 0);
			}
		} else {
			mMirrorMenuTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_live_mirror_forbid, 0, 0);
		}
	}
	
	/**
	 * GONE, unlike INVISIBLE, also removes the item's space from the menu row.
	 */
	public void showMicMenu(boolean isShow) {
		if (isShow) {
			mMicMenuTv.setVisibility(VISIBLE);
		} else {
			mMicMenuTv.setVisibility(GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Because the menu hides first, every tap closes it, including one that matches no branch
		// or fails a guard.
		hideView();
		if(v == mMessageMenuTv) {
			if(mListener != null) {
				mListener.onMessageMenuClick();
			}
		}
		else if(v == mBeautMenuTv) {
			mAvLiveActivity.getLiveBeautyHelper().showBeautyView();
		}
		else if(v == mMicMenuTv) {
			mAvLiveActivity.getLiveOnMicHelper().showSettingView();
		}
		else if (v == mChangeLiveMenuTv) {
			if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
				if (mAvLiveActivity.getLive() != null) {
					changeLiveType();
				}
			}
		} else if (v == this.mRistMenuTv) {
			if(mAvLiveActivity != null && mAvLiveActivity.getLiveShowLoveHelper() != null) {
				mAvLiveActivity.getLiveSetShowLoveHelper().showRiskSetting();
			}
		} else if(v == this.mMirrorMenuTv) {
			// With the back camera the mirror tap does nothing beyond closing the menu.
			if(mAvLiveActivity.isFrontCamera()) {
				Analytics.getInstance().event("btncli", "type:mirror");
				// The stored flag is flipped, passed to the activity, saved and the icon updated,
				// with a toast for each direction.
				boolean isMirror = PrefsUtil.getCommonBooleanPrefs("flag_live_mirror", true);
				if (isMirror) {
					CommonUtil.showToast(mAvLiveActivity, "观众与你看到的是相反的了", 0);
					mAvLiveActivity.setMirror(false);
					PrefsUtil.saveCommonBooleanPrefs("flag_live_mirror", false);
					mMirrorMenuTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_live_mirror_on, 0, 0);
				} else {
					CommonUtil.showToast(mAvLiveActivity, "观众与你看到的是一样的了", 0);
					mAvLiveActivity.setMirror(true);
					PrefsUtil.saveCommonBooleanPrefs("flag_live_mirror", true);
					mMirrorMenuTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_live_mirror_off, 0, 0);
				}
			}
		}
	}

	private void switchLiveMode(final Live live) {
		if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
			// Without a live or its anchor there is no lsid or uid to send, so the switch fails
			// locally and no request is made.
			if (live == null || live.anchor == null) {
				CommonUtil.showToast("切换失败");
				return;
			}

			new GsonRequestWrapper<ResultInfoContent>() {

				@Override
				protected String generalUrl() {
					return WaquAPI.getInstance().CHANGE_LIVE_MODE_URL;
				}

				@Override
				protected ArrayMap<String, String> getPostParams() {
					ArrayMap<String, String> postParams = PostParams.getPostParams();
					postParams.put("lsid", live.lsid);
					// The requested type is the opposite of the current mode: receiveWacoin true
					// sends "live_wadiamond", and false sends "live_common".
					postParams.put("type", live.receiveWacoin ? "live_wadiamond" : "live_common");
					postParams.put("uid", live.anchor.uid);
					return postParams;
				}

				@Override
				protected void onAuthFailure(int errCode) {
					CommonUtil.showToast("切换失败");
				}

				@Override
				protected void onError(int errCode, VolleyError volleyError) {
					CommonUtil.showToast("切换失败");
				}

				@Override
				protected boolean needRetry() {
					// A failed switch is reported once by toast and is not resent.
					return false;
				}

				@Override
				protected void onSuccess(ResultInfoContent t) {
					// The reply can arrive after the activity has finished; in that case it is
					// dropped without any message.
					if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
						// Only success together with an imMsg applies the change. A failed reply,
						// or one without imMsg, shows the server msg or a generic failure toast,
						// and a null reply shows the generic toast.
						if (t != null && t.imMsg != null) {
							if (t.success) {
								// The analytics suffix follows the mode the server reports: "wz"
								// for live_wadiamond and "wb" for any other donate_type.
								Analytics.getInstance().event("btncli", "type:change_" + ("live_wadiamond".equals(t.imMsg.donate_type) ? "wz" : "wb"));
								mAvLiveActivity.changeLiveMode(t.imMsg, false);
							} else {
								CommonUtil.showToast(StringUtil.isNull(t.msg) ? "切换失败" : t.msg);
							}
						} else if (t != null) {
							CommonUtil.showToast(StringUtil.isNull(t.msg) ? "切换失败" : t.msg);
						} else {
							CommonUtil.showToast("切换失败");
						}
					}
				}
			}.start(1, ResultInfoContent.class);
		}
	}
	
	/**
	 * Implemented by the host to react to the message item.
	 */
	public interface OnMenuClick {
		void onMessageMenuClick();
	}
}
