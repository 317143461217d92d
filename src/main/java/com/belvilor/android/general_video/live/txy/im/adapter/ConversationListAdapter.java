/*
 * Sorts conversations into two card kinds by their type string and builds the matching card.
 * System, system-notice and feedback conversations share one card. Group and one-to-one
 * conversations share another. Each created card gets a reference back to this adapter.
 */
package com.belvilor.android.general_video.live.txy.im.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.general_video.im.model.ImMessageConversation;
import com.belvilor.android.general_video.live.txy.im.view.ImGroupConversationView;
import com.belvilor.android.general_video.im.view.ImSysFeedConversationView;
import com.belvilor.android.general_video.ui.card.AbstractCard;

import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;

public class ConversationListAdapter extends AbsCardAdapter<ImMessageConversation> {

    public static final int TYPE_CONVERSITATION_SYSTEM_OR_FEEDBACK = 0;
    public static final int TYPE_CONVERSITATION_GROUP_OR_C2C = 1;

    /**
     * Covers the two TYPE_CONVERSITATION_ constants 0 and 1.
     */
    private static final int TYPE_COUNT = 2;

    public ConversationListAdapter(Context context, String refer) {
        super(context, refer);
        this.mRefer = refer;
    }


    @Override
    public int getCardTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemCardType(int position) {
        ImMessageConversation message = getList().get(position);
        // A null entry or an unknown type string yields -1.
        if (message != null) {
            if ("c_system".equals(message.getType()) || "c_waqu_system".equals(message.getType())
                    || "c_feedBack".equals(message.getType())) {
                return TYPE_CONVERSITATION_SYSTEM_OR_FEEDBACK;
            } else if ("c_group".equals(message.getType()) || "c_c2c".equals(message.getType())) {
                return TYPE_CONVERSITATION_GROUP_OR_C2C;
            }
        }
        // -1 matches no case in onCreateItemCard, so such rows get the system/feedback card.
        return -1;
    }

    @Override
    public AbstractCard<ImMessageConversation> onCreateItemCard(ViewGroup parent, int position, int itemViewType) {
        AbstractCard<ImMessageConversation> view;
        switch (itemViewType) {
            case TYPE_CONVERSITATION_SYSTEM_OR_FEEDBACK:
                view = new ImSysFeedConversationView(mContext, mRefer);
                break;
            case TYPE_CONVERSITATION_GROUP_OR_C2C:
                view = new ImGroupConversationView(mContext, mRefer);
                break;
            // Unknown kinds reuse the system/feedback card, so every row still gets a card.
            default:
                view = new ImSysFeedConversationView(mContext, mRefer);
                break;
        }
        if (view != null) {
            view.mAdapter = this;
        }
        return view;
    }
}
