/*
 * Adapts conversations into list cards. Every conversation, whatever its type, is drawn with an
 * ImGroupConversationView linked back to this adapter.
 */
package com.belvilor.android.general_video.im.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.general_video.im.model.ImMessageConversation;
import com.belvilor.android.general_video.im.view.ImGroupConversationView;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.card.AbstractCard;

public class ConversationListAdapter extends AbsCardAdapter<ImMessageConversation> {

	/**
	 * Reserves two view types. getItemCardType only returns 1 or -1.
	 */
	private static final int TYPE_COUNT = 2;
	public static final int TYPE_CONVERSITATION_GROUP_OR_C2C = 1;  //类型

	public ConversationListAdapter(Context context, String refer) {
		super(context, refer);
		mRefer = refer;
	}

	@Override
	public int getCardTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemCardType(int position) {
		ImMessageConversation item = getList().get(position);
		// Example: a conversation of type "c_group" or "c_c2c" gets 1. A null item or any other
		// type gets -1.
		return (item != null && ("c_group".equals(item.getType()) || "c_c2c".equals(item.getType())))? TYPE_CONVERSITATION_GROUP_OR_C2C : -1;
	}

	@Override
	public AbstractCard<ImMessageConversation> onCreateItemCard(ViewGroup parent, int position, int viewType) {
		AbstractCard<ImMessageConversation> card = null;
		// The same card class is built for every viewType.
		card = new ImGroupConversationView(mContext, mRefer);
		if (card != null) {
			card.mAdapter = this;
		}
		return card;
	}
}
