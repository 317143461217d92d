/*
 * Draws a list of group infos, each as an ImGroupItemView given this adapter's refer.
 */
package com.belvilor.android.general_video.im.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.general_video.live.txy.im.model.ImGroupInfo;
import com.belvilor.android.general_video.im.view.ImGroupItemView;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.card.AbstractCard;

public class GroupInfoAdapter extends AbsCardAdapter<ImGroupInfo> {

	public GroupInfoAdapter(Context context, String refer) {
		super(context, refer);
	}

	@Override
	public int getCardTypeCount() {
		// Every row shares view type 0, so any recycled row can be reused.
		return 1;
	}

	@Override
	public int getItemCardType(int position) {
		return 0;
	}

	@Override
	public AbstractCard<ImGroupInfo> onCreateItemCard(ViewGroup parent, int position, int viewType) {
		return new ImGroupItemView(mContext, mRefer);
	}

}
