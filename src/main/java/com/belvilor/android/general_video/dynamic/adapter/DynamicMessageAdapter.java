/*
 * Card adapter for dynamic messages with exactly one card type: every position returns type 0 and
 * is drawn by a new DynamicMessageItemView. Each card is built with the adapter's context and
 * refer and then receives the refer cid and wid.
 */
package com.belvilor.android.general_video.dynamic.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.general_video.dynamic.content.DynamicMessage;
import com.belvilor.android.general_video.dynamic.view.DynamicMessageItemView;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.card.AbstractCard;

public class DynamicMessageAdapter extends AbsCardAdapter<DynamicMessage>{
	private static final int CARD_COUNT = 1;
	public DynamicMessageAdapter(Context context, String refer) {
		super(context, refer);
	}

	@Override
	public int getCardTypeCount() {
		return CARD_COUNT;
	}

	@Override
	public int getItemCardType(int position) {
		// With getCardTypeCount returning 1, the only valid type is 0.
		return 0;
	}

	@Override
	public AbstractCard<DynamicMessage> onCreateItemCard(ViewGroup parent, int position, int viewType) {
		AbstractCard<DynamicMessage> dynamicMessageItemView = new DynamicMessageItemView(mContext, mRefer);
		dynamicMessageItemView.mReferCid = mReferCid;
		dynamicMessageItemView.mReferWid = mReferWid;
		return dynamicMessageItemView;
	}

}
