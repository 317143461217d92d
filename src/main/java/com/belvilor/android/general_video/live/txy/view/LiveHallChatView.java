package com.belvilor.android.general_video.live.txy.view;

/**
 * 直播间大厅聊天：它的消息视图向宿主回报的动作
 */
public class LiveHallChatView {

	/** 直播间里的私信、会话视图的动作 */
	public interface LiveMsgActionListener {
		void hideChatDetailView();

		void hideCoversationView();

		void groupConversitionClick(int type, String groupId, String groupName);
	}
}
