/*
 * Small card for one live stream: setCardContent binds the card's live to a thumbnail, title and
 * online count, and logs a view event. Tapping the card does something only while the live is
 * running. The tap first checks the network and login or guest state. It then either resumes the
 * current user's own broadcast through LiveInfoTask or opens AvLiveActivity as a viewer. The
 * protected constructor lets other live cards inflate their own layout and reuse the same click
 * path. The AttributeSet constructor inflates nothing and attaches no listener.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.utils.GuestInfoManager;

public class CardSmallLiveView extends AbstractCard<CardContent.Card> implements View.OnClickListener {
	private ImageView mLiveIv;
	private TextView mLiveTitleTv;
	private TextView mLiveCountTv;
	/**
	 * Adapter position of the bound card, passed on to AvLiveActivity and to the view analytics.
	 */
	protected int mPosition;

	public CardSmallLiveView(Context context, String refer) {
		super(context, refer);
		init();
	}

	/**
	 * 其他直播卡片: 自己的布局, 点击与本卡片相同
	 */
	protected CardSmallLiveView(Context context, String refer, int layoutId) {
		super(context, refer);
		LayoutInflater.from(getContext()).inflate(layoutId, this);
		setOnClickListener(this);
	}

	public CardSmallLiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_small_live_view, this);
		mLiveIv = (ImageView) findViewById(R.id.iv_live_pic);
		mLiveTitleTv = (TextView) findViewById(R.id.tv_live_title);
		mLiveCountTv = (TextView) findViewById(R.id.tv_live_count);
		setOnClickListener(this);
	}

	/**
	 * mCard is read without a null check, so a card must have been bound through setCardContent
	 * before any click.
	 */
	@Override
	public void onClick(View v) {
		// 100: the live is currently running
		if(mCard.live.liveStatus == 100){
			if(!NetworkUtil.isConnected(mContext)){
				CommonUtil.showToast(mContext, R.string.net_error, Toast.LENGTH_LONG);
				return;
			}
			// When no one is logged in, the user may watch as a viewer only if guest info exists;
			// otherwise the login screen opens and the tap stops there.
			if(!Session.getInstance().isLogined()){
				if(null == GuestInfoManager.getInstance().getGuestInfo()){
					LoginControllerActivity.invoke(mContext, 0, 	
							getCardRefer(),mContext.getString(R.string.login_tip_commmon), "");
							return;
				}
			}else{
				// When the live belongs to the logged-in user, the broadcast is resumed instead of
				// being opened as a viewer.
				if(Session.getInstance().isCurrentUser(mCard.live.uid)){
					reStartAvLive(mCard.live.lsid);
					return;
				}
			}
			AvLiveActivity.invoke(mContext, false, mCard.live, getCardRefer(), mPosition);
		}
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		// A card without a live is ignored, and the view keeps its previous content.
		if(card != null && card.live != null){
			this.mPosition = position;
			this.mCard = card;
			setValueInfo();
			analyticsScanedLives(mCard.live, getCardRefer(), mPosition);
		}
	}

	private void setValueInfo() {
		// Uses the thumbnail when there is one, and falls back to imageUrl otherwise.
		if(StringUtil.isNotNull(mCard.live.thumbnailUrl)){
			ImageLoaderUtil.loadImage(mCard.live.thumbnailUrl, mLiveIv);
		}else{
			ImageLoaderUtil.loadImage(mCard.live.imageUrl, mLiveIv);
		}
		
		// The title falls back to the anchor's nickname, then to an empty string when there is no
		// anchor.
		mLiveTitleTv.setText(StringUtil.isNull(mCard.live.name) ? (mCard.live.anchor == null ? "" : mCard.live.anchor.nickName): mCard.live.name);
		// For example, an onlineCount of 25 shows "25在线".
		mLiveCountTv.setText(mCard.live.onlineCount+"在线");
	}
	
	/**
	 * Fetches fresh live info for lsid and resumes broadcasting only if the live still belongs to
	 * the current user and is running.
	 */
	private void reStartAvLive(String lsid){
		if (Session.getInstance().isLogined()) {
			final UserInfo userInfo = Session.getInstance().getCurUserInfo();
			if (userInfo == null || StringUtil.isNull(lsid)) {
				return;
			}
			LiveInfoTask task = new LiveInfoTask(mContext, lsid, false,
					new LiveInfoTask.LiveInfoListener() {

						@Override
						public void onGetLiveInfoSuccess(
								LiveUserInfoContent liveContent) {
							if (liveContent.live != null && (userInfo.uid.equals(liveContent.live.uid))) {
								// An owned live that is no longer running shows a toast and does
								// not open.
								if (liveContent.live.liveStatus != 100) {
									CommonUtil.showToast(mContext,"您已结束该直播", Toast.LENGTH_LONG);
									return;
								} else {
									// The last heartbeat must be within 1*60*60*1000 = 3,600,000
									// ms, one hour. A live last alive two hours ago is silently
									// not resumed, with no toast. The lsid is stored under
									// "live_lsid" before AvLiveActivity opens in broadcaster mode.
									if ((System.currentTimeMillis() - liveContent.live.lastAliveTime) <= (1 * 60 * 60 * 1000)) {
										PrefsUtil.setLiveLsid(userInfo,
												"live_lsid",liveContent.live.lsid);

										AvLiveActivity.invoke(mContext, true, liveContent.live, getCardRefer(), mPosition);
									}
								}
							}
						}
						@Override
						public void onGetLiveInfoFail() {
							CommonUtil.showToast(mContext,"获取直播信息失败，请稍后重试",Toast.LENGTH_LONG);
						}
					});
			task.start(LiveUserInfoContent.class);
		}
	}
}
