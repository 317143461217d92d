/*
 * Fills a recommended-live card from a CardContent card with the live's picture, a title and the
 * online count, then reports the live as viewed with the card's refer and position.
 */
package com.belvilor.android.general_video.live.txy.recomment_live.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.card.CardSmallLiveView;

/**
 * 推荐直播的大图卡片: picture, title (or the anchor's name) and online count; a tap enters the room.
 */
public class CardLiveBigVideoView extends CardSmallLiveView {
	private ImageView mLiveIv;
	private TextView mLiveTitleTv;
	private TextView mLiveCountTv;

	public CardLiveBigVideoView(Context context, String refer) {
		super(context, refer, R.layout.list_item_small_live_view);
		mLiveIv = (ImageView) findViewById(R.id.iv_live_pic);
		mLiveTitleTv = (TextView) findViewById(R.id.tv_live_title);
		mLiveCountTv = (TextView) findViewById(R.id.tv_live_count);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		// Cards with no live are ignored, so the view keeps whatever it showed before.
		if (card != null && card.live != null) {
			mCard = card;
			mPosition = position;
			// Falls back to the thumbnail url when the image url is empty.
			ImageLoaderUtil.loadImage(StringUtil.isNotNull(card.live.imageUrl) ? card.live.imageUrl : card.live.thumbnailUrl, mLiveIv);
			// An empty live name falls back to the anchor's nickname, and to an empty string when
			// there is no anchor either.
			mLiveTitleTv.setText(StringUtil.isNull(card.live.name) ? (card.live.anchor == null ? "" : card.live.anchor.nickName) : card.live.name);
			mLiveCountTv.setText(card.live.onlineCount + "在线");
			analyticsScanedLives(card.live, getCardRefer(), position);
		}
	}
}
