/*
 * Picks one of eight card kinds for each message in an IM chat list and builds the matching card.
 * A message with an element is split by element type, text or image, and by whether the current
 * user sent it. A message without an element is split by its extended user info type. setOwnerId
 * stores an id and refreshes the list. Each card created here gets a reference back to this
 * adapter.
 */
package com.belvilor.android.general_video.live.txy.im.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.TIMElemType;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.im.view.ImCustomSysView;
import com.belvilor.android.general_video.live.txy.im.view.ImGroupTipView;
import com.belvilor.android.general_video.live.txy.im.view.ImReceiveImageView;
import com.belvilor.android.general_video.live.txy.im.view.ImReciveShareView;
import com.belvilor.android.general_video.live.txy.im.view.ImReciveTextView;
import com.belvilor.android.general_video.live.txy.im.view.ImSendImageView;
import com.belvilor.android.general_video.live.txy.im.view.ImSendShareView;
import com.belvilor.android.general_video.live.txy.im.view.ImSendTextView;
import com.belvilor.android.general_video.live.txy.view.LiveHallCommonMsgItemView;
import com.belvilor.android.general_video.ui.card.AbstractCard;

import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;

public class ChatMsgListAdapter extends AbsCardAdapter<ChatMsgInfo> {

    /**
     * Equals the eight TYPE_ constants 0 to 7 that onCreateItemCard handles.
     */
    private static final int TYPE_COUNT = 8;

    public static final int TYPE_TEXT_SEND = 0;
    public static final int TYPE_TEXT_RECV = 1;
    public static final int TYPE_IMAGE_SEND = 2;
    public static final int TYPE_IMAGE_RECV = 3;
    public static final int TYPE_GROUP_TIPS = 4;
    public static final int TYPE_CUSTOM_TIPS = 5;
    public static final int TYPE_SHARE_SEND = 6;
    public static final int TYPE_SHARE_RECV = 7;

    public String mOwnerId;

    public ChatMsgListAdapter(Context context, String refer) {
        super(context, refer);
    }

    public void setOwnerId(String ownerId) {
        this.mOwnerId = ownerId;
        // Rebinds every visible card so they pick up the new owner id.
        notifyDataSetChanged();
    }

    public String getOwnerId() {
        return mOwnerId;
    }

    @Override
    public int getCardTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemCardType(int position) {
        // Element messages are checked first; element-less ones are only classified by their user
        // info.
        ChatMsgInfo localMsgInfo = getList().get(position);
        if (localMsgInfo.getElem() != null) {
            if (localMsgInfo.getElem().getType() == TIMElemType.Text) {
                // For example, a text element with getIsSelf() false gives TYPE_TEXT_RECV (1);
                // with true it gives TYPE_TEXT_SEND (0).
                return !localMsgInfo.getIsSelf() ? TYPE_TEXT_RECV : TYPE_TEXT_SEND;
            }
            if (localMsgInfo.getElem().getType() == TIMElemType.Image) {
                return localMsgInfo.getIsSelf() ? TYPE_IMAGE_SEND : TYPE_IMAGE_RECV;
            }
            // Any element type other than Text or Image is shown with the group tip card.
            return TYPE_GROUP_TIPS;
        } else {
            ImExtUserInfo imExtUserInfo = localMsgInfo.getIMUserInfo();
            if (imExtUserInfo != null) {
                // Share messages split on sender like text and image; any other user info type is
                // a custom tip.
                if ("share".equals(imExtUserInfo.type)) {
                    return localMsgInfo.getIsSelf() ? TYPE_SHARE_SEND : TYPE_SHARE_RECV;
                }
                return TYPE_CUSTOM_TIPS;
            }
        }
        // Reached only when there is neither an element nor user info; -1 matches no case in
        // onCreateItemCard, so the default card is built.
        return -1;
    }

    @Override
    public AbstractCard<ChatMsgInfo> onCreateItemCard(ViewGroup parent, int position, int itemViewType) {
        AbstractCard<ChatMsgInfo> view;
        switch (itemViewType) {
            case TYPE_TEXT_SEND:
                view = new ImSendTextView(mContext, mRefer);
                break;
            case TYPE_TEXT_RECV:
                view = new ImReciveTextView(mContext, mRefer);
                break;
            case TYPE_IMAGE_SEND:
                view = new ImSendImageView(mContext, mRefer);
                break;
            case TYPE_IMAGE_RECV:
                view = new ImReceiveImageView(mContext, mRefer);
                break;
            case TYPE_GROUP_TIPS:
                view = new ImGroupTipView(mContext, mRefer);
                break;
            case TYPE_CUSTOM_TIPS:
                view = new ImCustomSysView(mContext, mRefer);
                break;
            case TYPE_SHARE_SEND:
                view =  new ImSendShareView(mContext, mRefer);
                break;
            case TYPE_SHARE_RECV:
                view =  new ImReciveShareView(mContext, mRefer);
                break;
            default:
                view = new LiveHallCommonMsgItemView(mContext, mRefer);
                break;
        }

        // Lets the card reach this adapter, for example to call getOwnerId.
        view.mAdapter = this;
        return view;
    }

}
