/*
 * Reuses CardSmallLiveView with the snap layout and hides its topic and praise views. It binds a
 * live card's picture, name and anchor. It records the card and position for the superclass's
 * click handling and reports the live as scanned after each successful bind.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;

/**
 * 瀑布流中的直播: picture, title, anchor portrait and name, in the waterfall snap layout; a tap enters the room.
 */
public class CardLiveFallView extends CardSmallLiveView {
	private ImageView mLiveIv;
	private ImageView mPortraitIv;
	private TextView mTitleTv;
	private TextView mAnchorNameTv;

	public CardLiveFallView(Context context, String refer) {
		super(context, refer, R.layout.list_item_snap_view);
		mLiveIv = (ImageView) findViewById(R.id.iv_full_snap);
		mPortraitIv = (ImageView) findViewById(R.id.iv_portrait);
		mTitleTv = (TextView) findViewById(R.id.tv_snap_title);
		mAnchorNameTv = (TextView) findViewById(R.id.tv_anchor_name);
		findViewById(R.id.tv_snap_topic).setVisibility(GONE);
		findViewById(R.id.tv_praise).setVisibility(GONE);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		if (card != null && card.live != null) {
			mCard = card;
			mPosition = position;
			// imageUrl is preferred; thumbnailUrl is loaded when StringUtil.isNotNull rejects it.
			ImageLoaderUtil.loadImage(StringUtil.isNotNull(card.live.imageUrl) ? card.live.imageUrl : card.live.thumbnailUrl, mLiveIv);
			// A missing name becomes empty text, so a recycled view never keeps the previous
			// live's title.
			mTitleTv.setText(StringUtil.isNull(card.live.name) ? "" : card.live.name);
			if (card.live.anchor != null) {
				ImageLoaderUtil.loadImage(card.live.anchor.picAddress, mPortraitIv);
				mAnchorNameTv.setText(card.live.anchor.nickName);
			} else {
				// Without an anchor, both the portrait and the name are reset, so a recycled row
				// drops the earlier anchor.
				ImageLoaderUtil.loadImage(null, mPortraitIv);
				mAnchorNameTv.setText("");
			}
			analyticsScanedLives(card.live, getCardRefer(), position);
		}
	}
}
