/*
 * Shows the card's lives side by side in a HorizontalScrollView and rebuilds the row on every
 * bind. Each live that has an anchor gets an inflated item with its thumbnail, anchor nickname and
 * autograph, with the tag hidden, and is reported as scanned. Lives with no anchor are skipped
 * entirely, neither shown nor reported.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;

/**
 * 新明星直播: the card's lives in one scrolling row, picture, anchor name and signature each.
 */
public class CardLiveNewStarView extends AbstractCard<CardContent.Card> {
	private LinearLayout mLivesLayout;

	public CardLiveNewStarView(Context context, String refer) {
		super(context, refer);
		HorizontalScrollView scrollView = new HorizontalScrollView(context);
		mLivesLayout = new LinearLayout(context);
		scrollView.addView(mLivesLayout);
		addView(scrollView);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		// A null card or an empty list of lives keeps whatever row was built before.
		if (card == null || CommonUtil.isEmpty(card.lives)) {
			return;
		}
		mCard = card;
		// Old items are dropped first so a rebind never appends to the earlier row.
		mLivesLayout.removeAllViews();
		for (Live live : card.lives) {
			if (live.anchor == null) {
				continue;
			}
			LinearLayout item = new LinearLayout(mContext);
			LayoutInflater.from(mContext).inflate(R.layout.include_layer_item_live, item);
			ImageLoaderUtil.loadImage(live.thumbnailUrl, (ImageView) item.findViewById(R.id.iv_live_pic));
			((TextView) item.findViewById(R.id.tv_anchor_name)).setText(live.anchor.nickName);
			((TextView) item.findViewById(R.id.tv_anchor_des)).setText(live.anchor.autograph);
			item.findViewById(R.id.tv_anchor_tag).setVisibility(GONE);
			mLivesLayout.addView(item);
			// Each shown live is reported with the card's position, not with its index in the row.
			analyticsScanedLives(live, getCardRefer(), position);
		}
	}
}
