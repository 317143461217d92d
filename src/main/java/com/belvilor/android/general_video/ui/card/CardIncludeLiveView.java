/*
 * Shows one live stream as a tappable card: `init` inflates the layout and sizes it from the
 * screen width, `setLiveInfo` fills the picture, names and optional tag, and `onClick` decides
 * where a tap goes. Only a live whose `liveStatus` is 100 reacts to taps. A tap either shows a
 * network toast, sends an anonymous user without guest info to login, restarts the viewer's own
 * live through `reStartAvLive`, or opens `AvLiveActivity` as a viewer. The restart path fetches
 * fresh live info asynchronously before reopening the stream as broadcaster.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.utils.GuestInfoManager;

public class CardIncludeLiveView extends LinearLayout implements View.OnClickListener {
	
	private ImageView mLivePicIv;
	private TextView mAnchorTagTv;
	private TextView mAnchorNameTv;
	private TextView mAnchorDesTv;
	/**
	 * Null until `setLiveInfo` accepts a live, so taps on an unfilled card do nothing.
	 */
	private Live mLive;
	private String mRefer;
	private int mPosition;

	/**
	 * `referCid` and `query` are accepted but not kept; only `refer` and `position` are stored,
	 * and they are passed on to `AvLiveActivity`.
	 */
	public CardIncludeLiveView(Context context, String refer, int position, String referCid, String query) {
		super(context);
		mRefer = refer;
		mPosition = position;
		init();
	}

	/**
	 * These constructors leave `mRefer` null and `mPosition` 0, which are then passed unchanged to
	 * the login and live screens.
	 */
	public CardIncludeLiveView(Context context) {
		super(context);
		init();
	}

	public CardIncludeLiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.include_layer_item_live, this);
		
		RelativeLayout mLiveContentRl = (RelativeLayout) findViewById(R.id.ll_item_live_content);
		mLivePicIv = (ImageView) findViewById(R.id.iv_live_pic);
		mAnchorTagTv = (TextView) findViewById(R.id.tv_anchor_tag);
		mAnchorNameTv = (TextView) findViewById(R.id.tv_anchor_name);
		mAnchorDesTv = (TextView) findViewById(R.id.tv_anchor_des);
		
		// Card width and picture height get the same value, so the picture is square: (screen
		// width − 3 × 15dp) / 2.6, truncated. For example, on a 1080px screen at density 3, 15dp
		// is 45px, so (1080 − 135) / 2.6 ≈ 363px.
		mLiveContentRl.getLayoutParams().width = (int) ((ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 15) * 3)/2.6);
		mLivePicIv.getLayoutParams().height = (int) ((ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 15) * 3)/2.6);
		setOnClickListener(this);
	}
	
	/**
	 * A null live, or one without an anchor, is ignored, so the card keeps whatever it showed
	 * before.
	 */
	public void setLiveInfo(Live live){
		if(live != null && live.anchor != null){
			mLive = live;
			ImageLoaderUtil.loadImage(mLive.thumbnailUrl, mLivePicIv);
			mAnchorNameTv.setText(mLive.anchor.nickName);
			mAnchorDesTv.setText(mLive.anchor.autograph);
			// The tag is hidden first and shown again only when `recReason` is non-null, so a
			// refilled card never keeps an earlier live's tag.
			mAnchorTagTv.setVisibility(View.GONE);
			if(StringUtil.isNotNull(live.anchor.recReason)){
				mAnchorTagTv.setVisibility(View.VISIBLE);
				mAnchorTagTv.setText(live.anchor.recReason);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// 100: 直播进行中
		if(mLive != null && mLive.liveStatus == 100){
			if (!NetworkUtil.isConnected(getContext())) {
				CommonUtil.showToast(getContext(), R.string.net_error, 1);
				return;
			}else{
				// A signed-out user who has guest info falls through and watches as a viewer; only
				// a user with neither a session nor guest info is sent to login.
				if (!Session.getInstance().isLogined()) {
					if (GuestInfoManager.getInstance().getGuestInfo() == null) {
						LoginControllerActivity.invoke((BaseActivity) getContext(), 0,
								mRefer, getContext().getString(R.string.login_tip_commmon), "");
						return;
					}
				}else{
					// When the signed-in user owns this live, it is resumed as broadcaster instead
					// of being opened as a viewer.
					if (Session.getInstance().isCurrentUser(mLive.uid)) {
						reStartAvLive(mLive.lsid);
						return;
					}
				}
				AvLiveActivity.invoke((BaseActivity) getContext(), false,  mLive,mRefer,mPosition);
			}
		}
	}
	/**
	 * Runs only with a session, a current user and a non-null `lsid`; otherwise it silently does
	 * nothing. The server answer, not the cached `mLive`, decides whether to resume.
	 */
	private void reStartAvLive(String lsid){
		if (Session.getInstance().isLogined()) {
			final UserInfo userInfo = Session.getInstance().getCurUserInfo();
			if (userInfo != null) {
				if (!StringUtil.isNull(lsid)) {
					LiveInfoTask task = new LiveInfoTask(getContext(), lsid,false, new LiveInfoTask.LiveInfoListener() {
						
						@Override
						public void onGetLiveInfoSuccess(LiveUserInfoContent normalContent) {											
							// If no live comes back, or it belongs to another user, the callback
							// ends without any message.
							if (normalContent.live != null && userInfo.uid.equals(normalContent.live.uid)) {	
								if (normalContent.live.liveStatus != 100) {
									CommonUtil.showToast(getContext(), "您已结束该直播", 1);
								}else {
									// Resumes only when lastAliveTime is at most 3600000 ms (one
									// hour) before now. Otherwise nothing happens and no message
									// is shown.
									if (System.currentTimeMillis() - normalContent.live.lastAliveTime <= 3600000L) {
										// The `lsid` is saved in prefs before `AvLiveActivity` is
										// opened with `true`, which reopens the stream as its
										// owner.
										PrefsUtil.setLiveLsid(userInfo, "live_lsid", normalContent.live.lsid);
										AvLiveActivity.invoke((BaseActivity) getContext(), true, normalContent.live,mRefer,mPosition);
									}
								}							
							}
						}
						
						@Override
						public void onGetLiveInfoFail() {
							CommonUtil.showToast(getContext(), "获取直播信息失败，请稍后重试", 1);
						}
					});
					// `LiveUserInfoContent.class` tells the task what type to parse the response
					// into; it is the type the success callback receives.
					task.start(LiveUserInfoContent.class);
				}				
			}
		}
	}
}
