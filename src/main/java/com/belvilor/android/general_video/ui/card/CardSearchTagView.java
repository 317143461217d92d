/*
 * Shows a recommended tag's text and, when isNew is set, the new marker. A tap opens
 * SearchResultActivity for that tag with the card's refer and the bound position.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.search.ui.SearchResultActivity;

/**
 * 搜索页的推荐标签: a tap searches the tag.
 */
public class CardSearchTagView extends AbstractCard<CardContent.Card> implements View.OnClickListener {
	private TextView mTagName;
	private TextView mNewStatus;

	public CardSearchTagView(Context context, String refer) {
		super(context, refer);
		LayoutInflater.from(getContext()).inflate(R.layout.include_tag_item, this);
		mTagName = (TextView) findViewById(R.id.tv_tag_name);
		mNewStatus = (TextView) findViewById(R.id.tv_new);
		setOnClickListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		if (card != null && card.recTag != null) {
			mPosition = position;
			mCard = card;
			mTagName.setText(card.recTag.tag);
			// Visibility is set both ways because the view may be recycled from a tag that was
			// new.
			mNewStatus.setVisibility(card.recTag.isNew ? VISIBLE : GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// A tap before any tag card has been bound does nothing.
		if (mCard != null && mCard.recTag != null) {
			SearchResultActivity.invoke(mContext, mCard.recTag.tag, getCardRefer(), 0, mPosition);
		}
	}
}
