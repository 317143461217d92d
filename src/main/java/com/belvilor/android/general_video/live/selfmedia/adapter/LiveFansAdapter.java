/*
 * Picks one of four card views for each anchor row, based on the refer string given at
 * construction. The "follow" list mixes label rows (ct "r") with attend rows, "fans" uses fan rows
 * and "wadiamond_bill" uses diamond rows. getItemCardType returns the type, and onCreateItemCard
 * builds the matching card. Every card except the label card is given this adapter. The public
 * showDelBtn and showWaCoin flags are only set here; this class does not read them.
 */
package com.belvilor.android.general_video.live.selfmedia.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.live.content.AnchorContent;
import com.belvilor.android.general_video.live.selfmedia.view.CardLiveAttendView;
import com.belvilor.android.general_video.live.selfmedia.view.CardLiveDiamondView;
import com.belvilor.android.general_video.live.selfmedia.view.CardLiveFanView;
import com.belvilor.android.general_video.live.selfmedia.view.CardLiveLabelView;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.card.AbstractCard;

public class LiveFansAdapter extends AbsCardAdapter<AnchorContent.AnchorCard> {

    /**
     * Types count up from 0, so VIEW_TYPE_COUNT (4) equals the number of types as long as any new
     * type is chained in before it.
     */
    public static final int VIEW_TYPE_FANS = 0;
    public static final int VIEW_TYPE_ATTEND = VIEW_TYPE_FANS + 1;
    public static final int VIEW_TYPE_LABEL = VIEW_TYPE_ATTEND + 1;
    public static final int VIEW_TYPE_DIAMOND = VIEW_TYPE_LABEL + 1;
    public static final int VIEW_TYPE_COUNT = VIEW_TYPE_DIAMOND + 1;

    public boolean showDelBtn;
    public boolean showWaCoin;

    public LiveFansAdapter(Context mContext, String refer) {
        super(mContext, refer);
    }

    @Override
    public int getCardTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemCardType(int position) {
        // Returns 0 (VIEW_TYPE_FANS) for an empty list or for a refer other than the three
        // handled, and onCreateItemCard's default branch turns that into a fan card.
        int type = 0;
        if (!CommonUtil.isEmpty(mList)) {
            if ("follow".equals(mRefer)) {
                AnchorContent.AnchorCard card = mList.get(position);
                // card.ct is dereferenced, so follow rows need a non-null ct; "r" shows as a label
                // and any other value as an attend row.
                type = card.ct.equals("r") ? VIEW_TYPE_LABEL : VIEW_TYPE_ATTEND;
            } else if ("fans".equals(mRefer)) {
                type = VIEW_TYPE_FANS;
            } else if ("wadiamond_bill".equals(mRefer)) {
                type = VIEW_TYPE_DIAMOND;
            }
        }
        return type;
    }

    public void setShowDelBtn(boolean showDelBtn) {
        this.showDelBtn = showDelBtn;
    }

    public void setShowWaCoin(boolean showWaCoin) {
        this.showWaCoin = showWaCoin;
    }

    @SuppressWarnings("incomplete-switch")
    @Override
    public AbstractCard<AnchorContent.AnchorCard> onCreateItemCard(ViewGroup container, int position, int type) {
        AbstractCard<AnchorContent.AnchorCard> card;
        switch (type) {
            case VIEW_TYPE_LABEL:
                card = new CardLiveLabelView(mContext, mRefer);
                break;
            case VIEW_TYPE_ATTEND:
                card = new CardLiveAttendView(mContext, mRefer, this);
                break;
            case VIEW_TYPE_DIAMOND:
                card = new CardLiveDiamondView(mContext, mRefer, this);
                break;
            // Covers VIEW_TYPE_FANS and any type value not matched above.
            default:
                card = new CardLiveFanView(mContext, mRefer, this);
        }
        return card;
    }

}
