/*
 * Card adapter for PlayList rows with a single card type. Every row is a
 * UserCenterHeaderUploadView built with the adapter's context and refer, so getItemCardType always
 * returns 0, which is below the type count of 1.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.general_video.pgc.upload.view.UserCenterHeaderUploadView;
import com.belvilor.android.general_video.ui.card.AbstractCard;

/**
 * 用户的趣单列表: one UserCenterHeaderUploadView card a playlist (its first videos, rename).
 */
public class PlayListAdapter extends AbsCardAdapter<PlayList> {

	public PlayListAdapter(Context context, String refer) {
		super(context, refer);
	}

	@Override
	public AbstractCard<PlayList> onCreateItemCard(ViewGroup parent, int position, int type) {
		return new UserCenterHeaderUploadView(mContext, mRefer);
	}

	@Override
	public int getCardTypeCount() {
		return 1;
	}

	@Override
	public int getItemCardType(int position) {
		return 0;
	}
}
