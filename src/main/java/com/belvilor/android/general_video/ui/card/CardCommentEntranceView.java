/*
 * Shows one code-built TextView with the card's comment count and, on tap, asks the hosting
 * ArticleDetailActivity to open its comment input; under any other context the tap does nothing.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.general_video.article.ArticleDetailActivity;
import com.belvilor.android.general_video.content.CardContent;

/**
 * 评论入口: how many comments the article has (the card's tempInt); a tap opens the comment input.
 */
public class CardCommentEntranceView extends AbstractCard<CardContent.Card> implements View.OnClickListener {
	private TextView mCommentTipTv;

	public CardCommentEntranceView(Context context, String refer) {
		super(context, refer);
		mCommentTipTv = new TextView(context);
		addView(mCommentTipTv);
		setOnClickListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		if (card != null) {
			mCard = card;
			// tempInt fills the first placeholder, e.g. 12 gives "12条评论,写点什么...".
			mCommentTipTv.setText(String.format("%1$s条评论,写点什么...", card.tempInt));
		}
	}

	@Override
	public void onClick(View v) {
		// The context must be the activity itself for this cast to apply.
		if (mContext instanceof ArticleDetailActivity) {
			((ArticleDetailActivity) mContext).showCommentSendView();
		}
	}
}
