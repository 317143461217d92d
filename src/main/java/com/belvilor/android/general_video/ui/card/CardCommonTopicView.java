/*
 * Inflates the topic card layout with its share icon hidden and binds the topic's name and like
 * count. A card without a topic leaves the old text and mCard in place.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;

/**
 * 话题: the card's topic name and how many like it.
 */
public class CardCommonTopicView extends AbstractCard<CardContent.Card> {
	private TextView mNameTv;
	private TextView mLikeTv;

	public CardCommonTopicView(Context context, String refer) {
		super(context, refer);
		LayoutInflater.from(getContext()).inflate(R.layout.include_card_topic, this);
		mNameTv = (TextView) findViewById(R.id.tv_name);
		mLikeTv = (TextView) findViewById(R.id.tv_action_like);
		findViewById(R.id.img_share).setVisibility(GONE);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		if (card != null && card.topic != null) {
			mCard = card;
			mNameTv.setText(card.topic.name);
			// likeCount goes through String.valueOf so setText gets text rather than an int, which
			// it would treat as a resource id.
			mLikeTv.setText(String.valueOf(card.topic.likeCount));
		}
	}
}
