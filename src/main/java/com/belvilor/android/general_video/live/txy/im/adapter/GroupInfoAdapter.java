/*
 * Shows a list of IM groups with a single card kind: every position uses kind 0 and gets an
 * ImGroupItemView.
 */
package com.belvilor.android.general_video.live.txy.im.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.general_video.live.txy.im.model.ImGroupInfo;
import com.belvilor.android.general_video.live.txy.im.view.ImGroupItemView;
import com.belvilor.android.general_video.ui.card.AbstractCard;

import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;

public class GroupInfoAdapter extends AbsCardAdapter<ImGroupInfo> {

    public GroupInfoAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    public int getCardTypeCount() {
        // One kind only, matching the constant 0 that getItemCardType returns for every position.
        return 1;
    }

    @Override
    public int getItemCardType(int position) {
        return 0;
    }

    @Override
    public AbstractCard<ImGroupInfo> onCreateItemCard(ViewGroup parent, int position, int itemViewType) {
        AbstractCard<ImGroupInfo> view = new ImGroupItemView(mContext, mRefer);
        return view;
    }
}
