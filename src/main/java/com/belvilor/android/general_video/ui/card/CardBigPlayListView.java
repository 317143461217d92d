/*
 * Lets the parent class bind the big-picture playlist card, then records that playlist as scanned
 * at this position, but only when the card actually carries a playlist.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.general_video.content.CardContent;

/**
 * 大图合集
 */
public class CardBigPlayListView extends AbsCardBigPlayListView {

	public CardBigPlayListView(Context context, String refer) {
		super(context, refer);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		super.setCardContent(card, position, parent);
		if (card != null && card.playlist != null) {
			analyticsScanedPlids(card.playlist, getCardRefer(), position);
		}
	}
}
