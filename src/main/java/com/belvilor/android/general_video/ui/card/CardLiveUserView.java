/*
 * Binds the anchor of a live card (portrait, nickname and room number) into the live user layout,
 * on top of CardSmallLiveView's click handling. A tap defers to the superclass when liveStatus is
 * 100, and otherwise opens the anchor's PersonalCenterActivity.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;

/**
 * 直播用户: the anchor of the card's live, with the room number.
 */
public class CardLiveUserView extends CardSmallLiveView {
	private ImageView mUserPicIv;
	private TextView mUserNameTv;
	private TextView mLiveRoomNumTv;

	public CardLiveUserView(Context context, String refer) {
		super(context, refer, R.layout.list_item_card_live_user);
		mUserPicIv = (ImageView) findViewById(R.id.iv_user_pic);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mLiveRoomNumTv = (TextView) findViewById(R.id.tv_room_num);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		// Without an anchor nothing is bound, and mCard keeps any earlier card.
		if (card != null && card.live != null && card.live.anchor != null) {
			mCard = card;
			mPosition = position;
			ImageLoaderUtil.loadImage(card.live.anchor.picAddress, mUserPicIv);
			mUserNameTv.setText(card.live.anchor.nickName);
			// roomId fills the placeholder of the waqu_number string resource.
			mLiveRoomNumTv.setText(String.format(mContext.getString(R.string.waqu_number), card.live.anchor.roomId));
			analyticsScanedLives(card.live, getCardRefer(), position);
		}
	}

	/** 在直播的进直播间, 否则如 CardIncludeLiveUserView 去用户的主页 */
	@Override
	public void onClick(View v) {
		// mCard and its live are read directly here, so the row must have been bound before it is
		// tapped.
		if (mCard.live.liveStatus == 100) {
			super.onClick(v);
		} else {
			PersonalCenterActivity.invoke(mContext, mCard.live.anchor, getCardRefer());
		}
	}
}
