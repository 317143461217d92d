/*
 * Adapts the messages of one chat into eight card types. The type is decided by whether the
 * message has an element, what that element is (text, image or other), and whether the current
 * user sent it. Messages without an element are sorted by the type field of their extra user info
 * into share cards or custom tips. The owner id, the long-press delete listener and the
 * failed-send listener are kept as public fields, and most cards are given this adapter when they
 * are built.
 */
package com.belvilor.android.general_video.im.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.TIMElemType;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.im.presenter.OnFailMsgClickListener;
import com.belvilor.android.general_video.im.presenter.OnItemDeleteListener;
import com.belvilor.android.general_video.live.txy.im.view.ImCustomSysView;
import com.belvilor.android.general_video.im.view.ImGroupTipView;
import com.belvilor.android.general_video.im.view.ImReceiveImageView;
import com.belvilor.android.general_video.im.view.ImReceiveTextView;
import com.belvilor.android.general_video.im.view.ImReciveShareView;
import com.belvilor.android.general_video.im.view.ImSendImageView;
import com.belvilor.android.general_video.im.view.ImSendShareView;
import com.belvilor.android.general_video.im.view.ImSendTextView;
import com.belvilor.android.general_video.live.txy.view.LiveHallCommonMsgItemView;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.card.AbstractCard;

public class ChatMsgListAdapter extends AbsCardAdapter<ChatMsgInfo> {

	/**
	 * Must equal the number of TYPE_ constants, 0 to 7.
	 */
	private static final int TYPE_COUNT = 8;  //类型

	public static final int TYPE_TEXT_SEND = 0;  //发送文本
	public static final int TYPE_TEXT_RECV = 1;  //接受文本
	public static final int TYPE_IMAGE_SEND = 2; //发送图片
	public static final int TYPE_IMAGE_RECV = 3; //接收图片
	public static final int TYPE_GROUP_TIPS = 4; //群提示
	public static final int TYPE_CUSTOM_TIPS = 5; //自定义提示
	public static final int TYPE_SHARE_SEND = 6; //发送分享
	public static final int TYPE_SHARE_RECV = 7; //接收分享


	public OnItemDeleteListener mChatMsgLongClickListener;
	public OnFailMsgClickListener mFailMsgClickListener;
	/**
	 * Empty until the chat page sets it. setOwnerId redraws the list so existing rows pick up the
	 * new owner.
	 */
	public String mOwnerId; //群主, 聊天页在群信息到达后设置

	public void setOwnerId(String ownerId) {
		mOwnerId = ownerId;
		notifyDataSetChanged();
	}

	public String getOwnerId() {
		return mOwnerId;
	}

	public ChatMsgListAdapter(Context context, String refer) {
		super(context, refer);
	}

	//设置长按监听事件
	public void setOnChatMsgLongClickListener(OnItemDeleteListener listener) {
		mChatMsgLongClickListener = listener;
	}
	//设置发送失败点击监听事件
	public void setOnFailMsgClickListener(OnFailMsgClickListener listener) {
		mFailMsgClickListener = listener;
	}

	@Override
	public int getCardTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemCardType(int position) {
		ChatMsgInfo entity = getList().get(position);
		int msgType;

		//获取消息数据信息
		if (entity.getElem() != null) {//获取到消息数据信息
			if (entity.getElem().getType() == TIMElemType.Text) {//文本消息
				if (entity.getIsSelf()){//发送文本
					msgType = TYPE_TEXT_SEND;
				}else {//接收文本
					msgType = TYPE_TEXT_RECV;
				}
			} else if (entity.getElem().getType() == TIMElemType.Image) {//图片消息
				if (entity.getIsSelf()) {//发送图片
					msgType = TYPE_IMAGE_SEND;
				}else {//接收图片
					msgType = TYPE_IMAGE_RECV;
				}
			} else {//群提示
				msgType = TYPE_GROUP_TIPS;
			}
		} else {
			ImExtUserInfo imInfo = entity.getIMUserInfo();
			if (imInfo != null) {
				// Both "share" and "message_chat_web" are drawn with the same share cards, split
				// by sender.
				if ("share".equals(imInfo.type) || "message_chat_web".equals(imInfo.type)) {//分享
					if (entity.getIsSelf()) {//发送分享
						msgType = TYPE_SHARE_SEND;
					}else {//接收分享
						msgType = TYPE_SHARE_RECV;
					}
				}
				else {//自定义提示
					msgType = TYPE_CUSTOM_TIPS;
				}
			} else {
				// Used when a message has neither an element nor extra user info.
				// onCreateItemCard's default branch builds a LiveHallCommonMsgItemView for it.
				msgType = -1;
			}
		}
		return msgType;
	}

	@Override
	public AbstractCard<ChatMsgInfo> onCreateItemCard(ViewGroup parent, int position, int viewType) {
		AbstractCard card;
		switch (viewType) {
		case TYPE_TEXT_SEND:
			card = new ImSendTextView(mContext, mRefer, this);
			break;
		case TYPE_TEXT_RECV:
			card = new ImReceiveTextView(mContext, mRefer, this);
			break;
		case TYPE_IMAGE_SEND:
			card = new ImSendImageView(mContext, mRefer, this);
			break;
		case TYPE_IMAGE_RECV:
			card = new ImReceiveImageView(mContext, mRefer, this);
			break;
		case TYPE_CUSTOM_TIPS:

			card = new ImCustomSysView(mContext, mRefer, this);
			break;
		case TYPE_SHARE_SEND:
			card = new ImSendShareView(mContext, mRefer, this);
			break;
		case TYPE_SHARE_RECV:
			card = new ImReciveShareView(mContext, mRefer, this);
			break;
		case TYPE_GROUP_TIPS:
			// This card is not given the adapter in its constructor. It still gets it through
			// mAdapter below.
			card = new ImGroupTipView(mContext, mRefer);
			break;
		default:
			card = new LiveHallCommonMsgItemView(mContext, mRefer);
			break;
		}

		// Set for every card type, including the group tip and the default card.
		card.mAdapter = this;
		return card;
	}
}
