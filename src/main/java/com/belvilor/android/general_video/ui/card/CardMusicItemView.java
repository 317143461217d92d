/*
 * Shows a video card as text only, with the title and filtered watch count in the no-picture
 * layout. It records the card and position so a tap can open PlayActivity with them; a tap before
 * any bind does nothing.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.PlayActivity;

/**
 * 音乐: a video shown without a picture, title and play count; a tap plays it.
 */
public class CardMusicItemView extends AbstractCard<CardContent.Card> implements View.OnClickListener {
	private TextView mTitleTv;
	private TextView mPlayCountTv;

	public CardMusicItemView(Context context, String refer) {
		super(context, refer);
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_play_card_no_pic, this);
		mTitleTv = (TextView) findViewById(R.id.tv_video_title);
		mPlayCountTv = (TextView) findViewById(R.id.tv_play_count);
		setOnClickListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		if (card != null && card.video != null) {
			mCard = card;
			mPosition = position;
			mTitleTv.setText(card.video.title);
			mPlayCountTv.setText(CommonUtil.getFilterCount(card.video.watchCount));
			// getTopic() is called twice, once for the null check and once for the cid; with no
			// topic an empty cid is reported.
			analyticsScanedWids(card.video, card.video.getTopic() == null ? "" : card.video.getTopic().cid, getCardRefer(), position);
		}
	}

	@Override
	public void onClick(View v) {
		if (mCard != null) {
			// The arguments match the big-picture video card, including the literal "0" and false.
			PlayActivity.invoke(mContext, mCard, mPosition, getCardRefer(), mReferCid, mQuery, "0", false);
		}
	}
}
