/*
 * Card adapter for user messages with a single card type: every position maps to type 0 and gets a
 * new CardUserMsgView carrying the adapter's refer, mReferCid and mReferWid.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.general_video.content.UserMsgContent;
import com.belvilor.android.general_video.ui.card.AbstractCard;
import com.belvilor.android.general_video.ui.card.CardUserMsgView;

public class UserMsgAdapter extends AbsCardAdapter<UserMsgContent.UserMsg>{
	
	public UserMsgAdapter(Context context, String refer) {
		super(context, refer);
	}

	@Override
	public int getCardTypeCount() {
		return 1;
	}

	/**
	 * Returning 0 keeps every type below the count of 1 reported above.
	 */
	@Override
	public int getItemCardType(int i) {
		return 0;
	}

	@Override
	public AbstractCard<UserMsgContent.UserMsg> onCreateItemCard(ViewGroup parent, int position, int type) {
		AbstractCard<UserMsgContent.UserMsg> card = new CardUserMsgView(mContext, mRefer);
		card.mReferCid = mReferCid;
		card.mReferWid = mReferWid;
		return card;
	}
}
