/*
 * Shows the hall chat as a ListView without dividers inside a frame. setLive installs a new
 * adapter with an empty list. It must be called before addMsg or removeMsg, which edit that list
 * and redraw. The two nested interfaces carry replies and private-message actions to the screen
 * that hosts the view.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.general_video.im.adapter.ChatHallMessageAdapter;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;

import java.util.ArrayList;

/**
 * 直播间大厅的聊天列表: 新消息在底部, 列表随之滚到最后
 */
public class LiveHallChatView extends FrameLayout {

	private ListView mListView;
	private ChatHallMessageAdapter mAdapter;

	public LiveHallChatView(Context context) {
		super(context);
		init();
	}

	public LiveHallChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mListView = new ListView(getContext());
		mListView.setDivider(null);
		// Always-scroll mode pulls the list to the newest row after each data change.
		mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setLive(Live live, LiveChatViewReplayListener listener, String refer) {
		// Each call replaces the adapter, so earlier messages are dropped.
		mAdapter = new ChatHallMessageAdapter(getContext(), listener, refer);
		mAdapter.setLive(live);
		mAdapter.setList(new ArrayList<ChatMsgInfo>());
		mListView.setAdapter(mAdapter);
	}

	public void addMsg(ChatMsgInfo msg) {
		mAdapter.getList().add(msg);
		mAdapter.notifyDataSetChanged();
	}

	public void removeMsg(ChatMsgInfo msg) {
		// The list is redrawn only when the message was actually in it.
		if (mAdapter.getList().remove(msg)) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public ListView getListView() {
		return mListView;
	}

	/**
	 * 回复大厅里的一条消息
	 */
	public interface LiveChatViewReplayListener {
		void replyComment(ChatMsgInfo msg);
	}

	/** 直播间里的私信、会话视图的动作 */
	public interface LiveMsgActionListener {
		void hideChatDetailView();

		void hideCoversationView();

		void groupConversitionClick(int type, String groupId, String groupName);
	}
}
