/*
 * Maps cards to three view types for a RecyclerView and builds each item with a video card, an ad
 * card or an empty card. getItemViewType chooses the id from ct ("v" or "bdad"), inflateView
 * builds the matching view, and onBindViewHolder hands the card and position to a shared holder
 * type.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.card.CardEmptyView;
import com.belvilor.android.general_video.ui.card.CardLBAdView;
import com.belvilor.android.general_video.ui.card.CardLBVideoView;
import com.belvilor.android.general_video.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.general_video.ui.holder.BaseCardViewHolder;
import com.belvilor.android.general_video.utils.AppAdGetListener;

public class HomeRecyclerAdapter extends AbsRecyclerCardAdapter {

    private static final int VIEW_TYPE_EMPTY = 0;
    private static final int VIEW_TYPE_VIDEO = 1;
    private static final int VIEW_TYPE_AD = 2;

    private AppAdGetListener mListener;

    public HomeRecyclerAdapter(Context mContext, String mRefer) {
        super(mContext, mRefer);
    }

    /**
     * Only this constructor stores the ad listener; the two-argument form leaves the ad card with
     * null.
     */
    public HomeRecyclerAdapter(Context context, String mRefer, AppAdGetListener appListner) {
        super(context, mRefer);
        this.mListener = appListner;
    }

    /**
     * The value named pos is compared against the view-type ids. VIEW_TYPE_EMPTY and any unknown
     * value leave view null, and the check below then substitutes the empty card.
     */
    @Override
    public View inflateView(ViewGroup parent, int pos) {
        View view = null;
        switch (pos) {
            case VIEW_TYPE_VIDEO:
                view = new CardLBVideoView(mContext, mRefer, this);
                break;
            case VIEW_TYPE_AD:
                view = new CardLBAdView(mContext, mRefer, mListener);
                break;
        }
        if (view == null) {
            view = new CardEmptyView(mContext, mRefer);
        }
        return view;
    }

    @Override
    protected AbsRecyclerViewHolder getViewHolder(View itemView, int type) {
        // Every view type uses the same holder class, so type only affects which view inflateView
        // built.
        return new BaseCardViewHolder<CardContent.Card>(mContext, itemView);
    }

    @Override
    public void onBindViewHolder(AbsRecyclerViewHolder holder, int pos) {
        // With an empty or absent list nothing is bound, and the holder keeps whatever it last
        // showed.
        if (!CommonUtil.isEmpty(getList())) {
            CardContent.Card card = (CardContent.Card) getList().get(pos);
            BaseCardViewHolder<CardContent.Card> cardViewHolder = (BaseCardViewHolder<CardContent.Card>) holder;
            cardViewHolder.setViewInfo(card, pos);
        }
    }

    @Override
    public int getItemViewType(int pos) {
        if (CommonUtil.isEmpty(getList())) {
            return VIEW_TYPE_EMPTY;
        }
        CardContent.Card card = (CardContent.Card) getList().get(pos);
        if ("v".equals(card.ct)) {
            return VIEW_TYPE_VIDEO;
        } else if ("bdad".equals(card.ct)) {
            return VIEW_TYPE_AD;
        }
        return VIEW_TYPE_EMPTY;
    }
}
