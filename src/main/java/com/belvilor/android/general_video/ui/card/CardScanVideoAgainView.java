/*
 * Rebuilds its content on every bind from the HomeAdapter's mLastWatchVideo rather than from the
 * card. It clears its children and adds a CardIncludeScanAgainVideoView only when the adapter is a
 * HomeAdapter holding such a video. Otherwise it shows nothing.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;

/**
 * 再看一次: the video last watched, which the home adapter holds.
 */
public class CardScanVideoAgainView extends AbstractCard<CardContent.Card> {

	public CardScanVideoAgainView(Context context, String refer) {
		super(context, refer);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		mCard = card;
		removeAllViews();
		if (mAdapter instanceof HomeAdapter && ((HomeAdapter) mAdapter).mLastWatchVideo != null) {
			CardIncludeScanAgainVideoView view = new CardIncludeScanAgainVideoView(mContext, getCardRefer(), position, mReferCid, mQuery);
			view.setVideoInfo(((HomeAdapter) mAdapter).mLastWatchVideo);
			addView(view);
		}
	}
}
