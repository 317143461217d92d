/*
 * Stands in for card types that have no view of their own: it adds no children and ignores every
 * bind, so it shows nothing and stores no card.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.general_video.content.CardContent;

/**
 * 不认识的卡片: 占位, 不显示内容
 */
public class CardEmptyView extends AbstractCard<CardContent.Card> {

	public CardEmptyView(Context context, String refer) {
		super(context, refer);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
	}
}
