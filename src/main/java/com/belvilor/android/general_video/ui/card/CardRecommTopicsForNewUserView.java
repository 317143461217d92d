/*
 * Inflates a layout that holds a HorizontalScrollTopicsView and hands it the refer once at
 * construction. Each bind then passes the card's topics to it. A null card or an empty topic list
 * leaves the previous topics on screen.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.extendviews.HorizontalScrollTopicsView;

/**
 * 新用户推荐的话题, in one scrolling row; a tap opens the topic.
 */
public class CardRecommTopicsForNewUserView extends AbstractCard<CardContent.Card> {
	private HorizontalScrollTopicsView mTopicsView;

	public CardRecommTopicsForNewUserView(Context context, String refer) {
		super(context, refer);
		LayoutInflater.from(getContext()).inflate(R.layout.include_show_recom_topics, this);
		mTopicsView = (HorizontalScrollTopicsView) findViewById(R.id.hsl_recom_topics);
		// The refer is set only here, so every later topic list uses the refer this card was built
		// with.
		mTopicsView.setRefer(refer);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		if (card != null && !CommonUtil.isEmpty(card.topics)) {
			mCard = card;
			mTopicsView.setTopics(card.topics);
		}
	}
}
