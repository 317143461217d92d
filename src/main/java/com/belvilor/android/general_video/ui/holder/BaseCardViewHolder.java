/*
 * Holder whose row view is itself an AbstractCard, so initView looks up nothing. setViewInfo casts
 * the row and hands it the card and position with null as the third argument; a row of any other
 * view type throws ClassCastException.
 */
package com.belvilor.android.general_video.ui.holder;

import android.content.Context;
import android.view.View;

import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.card.AbstractCard;

/**
 * 整行就是一张 AbstractCard 的 holder。
 */
public class BaseCardViewHolder<T> extends AbsRecyclerViewHolder<T> {

	public BaseCardViewHolder(Context context, View itemView) {
		super(context, itemView);
	}

	@Override
	protected void initView(View view) {
	}

	@SuppressWarnings("unchecked")
	public void setViewInfo(CardContent.Card card, int position) {
		((AbstractCard<CardContent.Card>) itemView).setCardContent(card, position, null);
	}
}
