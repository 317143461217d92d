/*
 * Maps live-hall chat messages to one of three card kinds and builds the matching card.
 * getItemCardType picks a kind from the message's element and sender info. onCreateItemCard turns
 * that kind into a card. The Live given through setLive is passed into the text and broker cards
 * when they are built.
 */
package com.belvilor.android.general_video.live.txy.im.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.TIMElem;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.view.LiveHallBrokerItemView;
import com.belvilor.android.general_video.live.txy.view.LiveHallCommonMsgItemView;
import com.belvilor.android.general_video.live.txy.view.LiveHallSysMsgItemView;
import com.belvilor.android.general_video.ui.card.AbstractCard;

import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;

public class ChatHallMessageAdapter extends AbsCardAdapter<ChatMsgInfo> {
    @Override
    public int getCardTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    private static final int VIEW_TYPE_COUNT = 3;

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_TIP = 1;
    public static final int TYPE_BROKER = 2;
    /**
     * Read only when a card is built, so setLive must run before the text or broker cards are
     * created; cards built earlier keep the value they were given.
     */
    public Live mLive;

    public ChatHallMessageAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    public int getItemCardType(int position) {
        // A message with no element is a local notice rather than an IM element; its kind comes
        // from the attached user info type.
        ChatMsgInfo chatMsgInfo = getList().get(position);
        TIMElem timElem = chatMsgInfo.getElem();
        if (timElem == null) {
            // Broker entry notices get their own card; every other element-less message falls back
            // to the tip card.
            if ("enterByBroker".equals(chatMsgInfo.getIMUserInfo().type)) {
                return TYPE_BROKER;
            }
            return TYPE_TIP;
        }
        // Only Text elements get the text card; every other element type is shown as a tip.
        switch (timElem.getType()) {
            case Text:
                return TYPE_TEXT;
        }
        return TYPE_TIP;
    }

    public void setLive(Live live) {
        this.mLive = live;
    }

    @Override
    public AbstractCard<ChatMsgInfo> onCreateItemCard(ViewGroup parent, int position, int viewType) {
        AbstractCard<ChatMsgInfo> view;
        switch (viewType) {
            case TYPE_TEXT:
                view = new LiveHallCommonMsgItemView(mContext, mRefer, mLive);
                break;
            case TYPE_BROKER:
                view = new LiveHallBrokerItemView(mContext, mRefer, mLive);
                break;
            // TYPE_TIP and any unknown kind use the system message card, which takes no Live.
            default:
                view = new LiveHallSysMsgItemView(mContext, mRefer);
                break;
        }
        return view;
    }
}
