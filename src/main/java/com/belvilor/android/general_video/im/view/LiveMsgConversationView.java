/*
 * A panel over the live room that holds a conversation list and a chat view stacked at full size,
 * with one visible at a time. Both views report back through LiveMsgActionListener. Opening a
 * conversation swaps to the chat view, and going back or collapsing swaps it away. Each swap
 * removes the message listener of the view being hidden and registers the listener of the view
 * being shown, so only the visible view hears new messages.
 */
package com.belvilor.android.general_video.im.view;

import android.content.Context;
import android.content.Intent;

import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.activity.ChatDetailActivity;
import com.belvilor.android.general_video.live.txy.im.view.ConversationListView;
import com.belvilor.android.general_video.live.txy.im.view.ImChatDetailView;
import com.belvilor.android.general_video.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.general_video.live.txy.view.LiveHallChatView;
import com.belvilor.android.general_video.utils.ShortcutsUtil;

/**
 * 直播间里的消息: 会话列表 (ConversationListView) 与聊天 (ImChatDetailView) 浮在直播之上;
 * 在直播间里它们的返回与点开会话经 LiveMsgActionListener 交到这里
 */
public class LiveMsgConversationView extends AbsBaseLiveView implements LiveHallChatView.LiveMsgActionListener {

	private ConversationListView mConversationListView;
	private ImChatDetailView mImChatDetailView;

	public LiveMsgConversationView(Context context) {
		super(context);
		// 浮在直播画面上, 底色让消息看得清; 点在它上面的不落到下面的直播间
		setBackgroundResource(R.color.bg_main);
		// Clickable, so a touch on empty parts of the panel does not pass through to the live room
		// below.
		setClickable(true);
		mConversationListView = new ConversationListView(context);
		mConversationListView.setLiveMsgActionListener(this);
		mImChatDetailView = new ImChatDetailView(context);
		mImChatDetailView.setLiveMsgActionListener(this);
		// The chat view is added last and therefore draws on top; visibility decides which one the
		// user sees.
		addView(mConversationListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mImChatDetailView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void showConversationView() {
		// The chat view stops listening before it is hidden, so messages that arrive while the
		// list is showing are not handled by the chat view.
		mImChatDetailView.removeMsgListener();
		mImChatDetailView.setVisibility(GONE);
		// Removing the listener before adding it again means each call leaves the list with one
		// fresh registration, and initData then reloads the list from scratch.
		mConversationListView.removeMsgListener();
		mConversationListView.addMsgListener();
		mConversationListView.initData();
		mConversationListView.setVisibility(VISIBLE);
	}

	public void openChatDetail(UserInfo userInfo) {
		// Opening a chat from a user always starts a one-to-one chat, with the uid as the id and
		// the nickname as the title.
		groupConversitionClick(ChatDetailActivity.CHAT_TYPE_C2C, userInfo.uid, userInfo.nickName);
	}

	@Override
	public void groupConversitionClick(int type, String groupId, String groupName) {
		// The order matters: stop listening, clear the previous chat's cache, set the new target,
		// load it, and only then listen, so no message from the old chat lands in the new one.
		mImChatDetailView.removeMsgListener();
		mImChatDetailView.clearCache();
		mImChatDetailView.setChatInfo(type, groupId, groupName);
		mImChatDetailView.initData();
		mImChatDetailView.registerMsgListener();
		mImChatDetailView.setVisibility(VISIBLE);
		mConversationListView.setVisibility(GONE);
	}

	/**
	 * 聊天返回到 (重新读取的) 会话列表
	 */
	@Override
	public void hideChatDetailView() {
		// The keyboard is hidden first, because the input box is inside the view that is about to
		// be hidden.
		ShortcutsUtil.hideSoftInput(getContext(), mImChatDetailView.findViewById(R.id.et_msg_input));
		showConversationView();
	}

	@Override
	public void hideCoversationView() {
		hideView();
	}

	/** back 键: 聊天中先回到会话列表, 列表时才收起 */
	@Override
	public boolean canRemoved() {
		// Returning false tells the caller the back press was used to leave the chat; true lets
		// the panel be removed.
		if (mImChatDetailView.getVisibility() == VISIBLE) {
			hideChatDetailView();
			return false;
		}
		return true;
	}

	/** 收起 (返回箭头或 back 键) 后会话列表和聊天都不再听消息 */
	@Override
	public void hideView() {
		// Both views stop listening before the panel goes away, whichever one was showing.
		mImChatDetailView.removeMsgListener();
		mConversationListView.removeMsgListener();
		super.hideView();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded to the chat view, which is the only view here that starts activities for a
		// result.
		mImChatDetailView.onActivityResult(requestCode, resultCode, data);
	}
}
