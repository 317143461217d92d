/*
 * Inflates the big ad layout. When a card carries waquAdvert, it loads that advert's image and
 * reports the position as scanned under the "h5_ad" label.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;

/**
 * H5 活动入口
 */
public class CardWapEnterView extends AbstractCard<CardContent.Card> {
	private ImageView mAdIv;

	public CardWapEnterView(Context context, String refer) {
		super(context, refer);
		LayoutInflater.from(getContext()).inflate(R.layout.include_ad_big_view, this);
		mAdIv = (ImageView) findViewById(R.id.img_ad_view);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		// Cards without waquAdvert keep their earlier content.
		if (card != null && card.waquAdvert != null) {
			mCard = card;
			ImageLoaderUtil.loadImage(card.waquAdvert.imageUrl, mAdIv);
			// This label is the only difference from the big ad card, which reports "wqad" with
			// the same layout.
			analyticsScanedLcws(position, "h5_ad");
		}
	}
}
