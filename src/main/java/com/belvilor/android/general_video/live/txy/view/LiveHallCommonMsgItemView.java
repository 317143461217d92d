/*
 * Hall row for an ordinary message; tapping its text calls the reply listener. setCardContent
 * records the bound message in mCard, and the tap replies with that message.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.view.View;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.general_video.R;

/**
 * 大厅普通消息: LiveHallMsgItemView 的一行 (头像、昵称和消息文字); 在大厅里点消息回复它
 */
public class LiveHallCommonMsgItemView extends LiveHallMsgItemView {

	private LiveHallChatView.LiveChatViewReplayListener mListener;
	private Live mLive;

	public LiveHallCommonMsgItemView(Context context, String refer) {
		// This constructor sets no click handler, so taps on the text do nothing.
		super(context, refer);
	}

	public LiveHallCommonMsgItemView(Context context, LiveHallChatView.LiveChatViewReplayListener listener, String refer, Live live) {
		super(context, refer);
		mListener = listener;
		mLive = live;
		findViewById(R.id.tv_hall_msg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null && mCard != null) {
					mListener.replyComment(mCard);
				}
			}
		});
	}

	@Override
	public void setCardContent(com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo chatMsgInfo, int position,
			android.view.ViewGroup viewGroup) {
		// The tap handler reads mCard at click time, so it replies to the message bound last.
		mCard = chatMsgInfo;
		super.setCardContent(chatMsgInfo, position, viewGroup);
	}
}
