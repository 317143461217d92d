/*
 * Card adapter for badge lists with a single card type: every position reports type 0 and gets a
 * new BadgeListItemView. Each card is given the adapter's refer and its refer cid and wid when it
 * is created.
 */
package com.belvilor.android.general_video.dynamic.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.general_video.dynamic.view.BadgeListItemView;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.card.AbstractCard;

public class BadgeListAdapter extends AbsCardAdapter<Badge> {
    private static final int CARD_COUNT = 1;

    public BadgeListAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    public int getCardTypeCount() {
        return CARD_COUNT;
    }

    @Override
    public int getItemCardType(int position) {
        return 0;
    }

    @Override
    public AbstractCard<Badge> onCreateItemCard(ViewGroup parent, int position, int viewType) {
        // The refer ids are copied at creation, so reassigning the adapter's fields later does not
        // reach cards already built.
        AbstractCard<Badge> badgeItemView = new BadgeListItemView(mContext, mRefer);
        badgeItemView.mReferCid = mReferCid;
        badgeItemView.mReferWid = mReferWid;
        return badgeItemView;
    }

}
