/*
 * Adapts live-room chat messages into cards of three kinds: plain text, system tips, and voice.
 * getItemCardType decides each message's kind from its TIMElem. onCreateItemCard then builds the
 * matching card and links it back to this adapter. Voice cards are only chosen when the logged-in
 * user is an anchor; everyone else sees voice messages as tips.
 */
package com.belvilor.android.general_video.im.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.TIMElem;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.view.LiveHallChatView;
import com.belvilor.android.general_video.live.txy.view.LiveHallCommonMsgItemView;
import com.belvilor.android.general_video.live.txy.view.LiveHallSysMsgItemView;
import com.belvilor.android.general_video.live.view.LiveVoiceItemView;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.card.AbstractCard;

/**
 * 直播聊天消息适配器
 */
public class ChatHallMessageAdapter extends AbsCardAdapter<ChatMsgInfo> {

	/**
	 * Must cover every value that getItemCardType returns, which is 0 to 2.
	 */
	private static final int VIEW_TYPE_COUNT = 3;
	//文字信息
	public static final int TYPE_TEXT = 0;
	//提示信息(包括进入直播间等等，也包括录音消息)
	public static final int TYPE_TIP = 1;
	//语音消息（主播因语音消息前置写成此种类型，仅主播可以看到）
	public static final int TYPE_VOICE = 2;
	/**
	 * Handed only to text cards, which take the reply listener.
	 */
	private LiveHallChatView.LiveChatViewReplayListener mListener;

	/**
	 * Passed into text and voice cards when they are built. setLive should therefore run before
	 * cards are created, or those cards receive the older value.
	 */
	public Live mLive;
	private UserInfo mUserInfo;

	public ChatHallMessageAdapter(Context context, LiveHallChatView.LiveChatViewReplayListener listener, String refer) {
		super(context, refer);
		mListener = listener;
		// The user is read once here. A later login or logout does not change which messages count
		// as voice.
		mUserInfo = Session.getInstance().getCurUserInfo();
	}

	@Override
	public int getCardTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemCardType(int position) {
		ChatMsgInfo chatMsgInfo = (ChatMsgInfo) getList().get(position);
		TIMElem elem = chatMsgInfo.getElem();
		int itemCardType;
		// A message with no element, such as an entry notice, is drawn as a tip.
		if (elem == null) {
			itemCardType = TYPE_TIP;
		} else {
			switch (elem.getType()) {
				case Text:
					itemCardType = TYPE_TEXT;
					break;
				case Sound:
					//语音消息是主播专属的，在已登录情况下只有本人是主播才可以显示
					if (mUserInfo != null && mUserInfo.isLiveCreater) {
						itemCardType = TYPE_VOICE;
					} else {
						itemCardType = TYPE_TIP;
					}
					break;
				default:
					itemCardType = TYPE_TIP;
					break;
			}
		}
		return itemCardType;
	}

	public void setLive(Live live) {
		mLive = live;
	}

	@Override
	public AbstractCard<ChatMsgInfo> onCreateItemCard(ViewGroup parent, int position, int viewType) {
		AbstractCard<ChatMsgInfo> itemView;
		switch (viewType) {
			case TYPE_TEXT:
				itemView = new LiveHallCommonMsgItemView(mContext, mListener, mRefer, mLive);
				break;
			case TYPE_VOICE:
				itemView = new LiveVoiceItemView(mContext, mRefer, mLive);
				break;
			case TYPE_TIP:
			default:
				itemView = new LiveHallSysMsgItemView(mContext, mRefer);
				break;
		}
		// Each card gets a link back to this adapter whatever its type.
		itemView.mAdapter = this;
		return itemView;
	}
}
