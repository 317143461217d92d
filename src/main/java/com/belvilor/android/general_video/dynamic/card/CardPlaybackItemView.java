/*
 * List card for a recorded live broadcast. setCardContent stores the card and position, fills the
 * title, duration, cover, author, date and counts from the trend's video and live records, and
 * reports the video to analytics. Clicks open the author's page or the player, or start a
 * confirm-then-delete flow. The delete icon appears only for the current user's own items on two
 * refer pages.
 */
package com.belvilor.android.general_video.dynamic.card;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.dynamic.controller.DynamicActionController;
import com.belvilor.android.general_video.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
import com.belvilor.android.general_video.ui.card.AbstractCard;
import com.belvilor.android.general_video.ui.widget.CircleImageView;
import com.belvilor.android.general_video.ui.widget.CommonDialog;
import com.belvilor.android.general_video.utils.DateHelper;

/**
 * 回放列表项
 */
public class CardPlaybackItemView extends AbstractCard<CardContent.Card> implements View.OnClickListener{

	private CircleImageView mUserPortraitIv;

	private TextView mUserNameTv, mVideoDateTv, mVideoIntroTv, mVideoViewerNumTv,
		mVideoDurationTv, mVideoCoinIncomeTv, mVideoDiamondIncomeTv;
	private ImageView mVideoCoverIv,mVideoDelIv;
	private CommonDialog mDeleteDialog;

	private int mPosition;

	private DynamicActionListener mDynamicActionListener;
	public CardPlaybackItemView(Context context, String refer, DynamicActionListener dynamicActionListener) {
		super(context, refer);
		this.mDynamicActionListener = dynamicActionListener;
		init();
	}

	public CardPlaybackItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_playback_video, this);
		RelativeLayout mVideoCoverRl = (RelativeLayout) findViewById(R.id.rl_video_cover);

		mVideoCoverIv = (ImageView) findViewById(R.id.iv_video_cover);
		mUserPortraitIv = (CircleImageView) findViewById(R.id.iv_user_portrait);
		mVideoDelIv = (ImageView) findViewById(R.id.iv_video_delete);
		mVideoIntroTv = (TextView) findViewById(R.id.tv_video_intro);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mVideoDateTv = (TextView) findViewById(R.id.tv_video_date);
		mVideoViewerNumTv = (TextView) findViewById(R.id.tv_video_viewer);
		mVideoDurationTv = (TextView) findViewById(R.id.tv_video_duration);
		mVideoCoinIncomeTv = (TextView) findViewById(R.id.tv_video_coin_income);
		mVideoDiamondIncomeTv = (TextView) findViewById(R.id.tv_video_diamond_income);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mVideoCoverRl.getLayoutParams();
		// The cover height follows the screen width minus 24dp; on a 1080px screen at density 3
		// that is 1080 - 72 = 1008px.
		lp.height = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 24.0F);
		mVideoCoverRl.setLayoutParams(lp);

		mUserPortraitIv.setOnClickListener(this);
		mVideoDelIv.setOnClickListener(this);
		this.setOnClickListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		if (card == null || card.trend == null) {
			return;
		}
			this.mCard = card;
			this.mPosition = position;
		setVideoInfo();
		analyticsScanedWids(mCard.trend.video, "", getCardRefer(), mPosition);
	}

	private void setVideoInfo() {
		Live live = mCard.trend.live;
		Video video = mCard.trend.video;
		if(video != null){
			if (StringUtil.isNotNull(video.title)) {
				mVideoIntroTv.setText(video.title);
			} else {
				mVideoIntroTv.setText("");
			}
			if (live == null) {
				// Without a live record the duration comes from video.duration in seconds,
				// multiplied by 1000 to get milliseconds.
				mVideoDurationTv.setText(StringUtil.generateTime(video.duration * 1000L));
			} else {
				// With a live record, endTime - startTime is used when positive; otherwise the
				// time since startTime is used, floored at 0. For example, start 1,000,000 and end
				// 1,060,000 give 60,000 ms.
				mVideoDurationTv.setText(StringUtil.generateTime((live.endTime - live.startTime) <= 0 ? (System.currentTimeMillis()-live.startTime > 0 ? (System.currentTimeMillis()-live.startTime) : (0L)) : (live.endTime- live.startTime)));
			}
		}else{
			mVideoIntroTv.setText("");
			mVideoDurationTv.setText("");
		}
		// The cover, author, date and counts are set only when a live record exists.
		if (live != null) {
			
			ImageLoaderUtil.loadImage(live.imageUrl, mVideoCoverIv);
			// The delete icon and name are cleared first, so a reused row does not keep a previous
			// item's values before the checks below set them again.
			mVideoDelIv.setVisibility(View.GONE);
			mUserNameTv.setText("");
			
			if (live.anchor != null) {
				if (StringUtil.isNotNull(live.anchor.picAddress)) {
					ImageLoaderUtil.loadImage(live.anchor.picAddress, mUserPortraitIv, R.drawable.ic_me_user);
				} else {
					mUserPortraitIv.setImageResource(R.drawable.ic_me_user);
				}
				if (StringUtil.isNotNull(live.anchor.nickName)) {
					mUserNameTv.setText(live.anchor.nickName);
				}
				// Delete is offered only on the two refer pages named here, and only when the
				// anchor's uid belongs to the logged-in user.
				if (("plive_tab_like".equals(mRefer) || "puser_dynamic".equals(mRefer)) && StringUtil.isNotNull(live.anchor.uid)) {
					if (Session.getInstance().isCurrentUser(live.anchor.uid))
						mVideoDelIv.setVisibility(View.VISIBLE);
				}
			}
			mVideoDateTv.setText(DateHelper.transTimeToString(String.valueOf(mCard.trend.createTime)));
			mVideoViewerNumTv.setText(CommonUtil.getFilterCount(live.peopleAmount));
			mVideoCoinIncomeTv.setText(CommonUtil.getFilterCount(live.wacoinAmount));
			mVideoDiamondIncomeTv.setText(CommonUtil.getFilterCount(live.wadiamondAmount));
		}
	}

	private void preDelete() {
		// The dialog is built once and reused. Its buttons read mCard and mPosition when clicked,
		// so they act on the row's current item.
		if (mDeleteDialog == null) {
			mDeleteDialog = new CommonDialog(mContext);
		}
		mDeleteDialog.setMessage("确认删除回放视频吗？");
		mDeleteDialog.setPositiveListener("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete request gets the adapter and listener so the controller can update
				// the list once the item is removed.
				DynamicActionController.getInstance().didDeleteDynamicAction(mContext, mCard.trend, mPosition, mRefer, true, mAdapter, mDynamicActionListener);
				mDeleteDialog.hideDialog();
			}
		});
		mDeleteDialog.setCancelListener("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDeleteDialog.hideDialog();
			}
		});
		// The context is cast to Activity here, and the dialog is not shown for a finishing
		// activity.
		if (mContext != null && !((Activity) mContext).isFinishing()) {
			mDeleteDialog.showDialog();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click is ignored unless the trend has both a video and a live record, so a
		// video-only item opens neither the player nor the author's page.
		if(mCard == null || mCard.trend == null || mCard.trend.video == null || mCard.trend.live == null){
			return;
		}
		if (v == mUserPortraitIv) {
			PersonalCenterActivity.invoke(mContext, mCard.trend.live.anchor, getCardRefer());
		} else if (v == mVideoDelIv) {
			preDelete();
		} else if (v == this) {
			PlayActivity.invoke(mContext, mCard.trend.video, mPosition, getCardRefer(), true);
		}
	}
}
