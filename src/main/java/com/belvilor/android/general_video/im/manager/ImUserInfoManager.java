/*
 * Lazily created singleton that keeps the current user's IM state in memory: groups keyed by group
 * id, a friend list and two extra unread counters. getForbidGroupListFromServer writes the
 * server's groups into the map. The friend methods keep one entry per uid when adding and tell the
 * other user through a custom C2C message. getTotalUnReadCount adds the two counters to the unread
 * messages of every conversation that is not a system one, and clearImMsg empties all of it.
 */
package com.belvilor.android.general_video.im.manager;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.im.content.ImGroupContent;
import com.belvilor.android.general_video.im.model.ImFriend;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImGroupInfo;
import com.belvilor.android.general_video.live.txy.task.JoinGroupTask;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IM 用户信息：我的群组（从服务器取，按群 id 缓存）、好友、群消息和蛙趣小助手的未读数
 */
public class ImUserInfoManager {

	private static ImUserInfoManager mInstance;

	/**
	 * Groups by groupId, read through getGroupInfo and emptied by clearImMsg.
	 */
	private final Map<String, ImGroupInfo> mGroupInfos = new HashMap<String, ImGroupInfo>();
	private final List<ImFriend> mFriends = new ArrayList<ImFriend>();
	private long mGroupMsgUnReadCount;
	private long mWaquMsgUnReadCount;

	public interface GroupsLoadListener {
		void loadGroupsSuccess(List<ImGroupInfo> groupInfos);

		void loadGroupsFail();
	}

	public static synchronized ImUserInfoManager getInstance() {
		if (mInstance == null) {
			mInstance = new ImUserInfoManager();
		}
		return mInstance;
	}

	public ImGroupInfo getGroupInfo(String groupId) {
		// A null id returns null without touching the map.
		return groupId == null ? null : mGroupInfos.get(groupId);
	}

	public void addImGroupInfo(String groupId, ImGroupInfo groupInfo) {
		mGroupInfos.put(groupId, groupInfo);
	}

	public void deleteGroupInfo(String groupId) {
		mGroupInfos.remove(groupId);
	}

	/**
	 * 从服务器取我的群组（含禁群状态）并缓存；listener 可为 null
	 */
	public void getForbidGroupListFromServer(final GroupsLoadListener listener) {
		new GsonRequestWrapper<ImGroupContent>() {
			@Override
			protected String generalUrl() {
				ParamBuilder params = new ParamBuilder();
				if (!Session.getInstance().isLogined()) {
					// A uid is sent only when no session is logged in, and it comes from
					// JoinGroupTask; a logged-in request carries no uid parameter.
					params.append("uid", JoinGroupTask.getUid());
				}
				return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().USER_GROUP_LIST_URL);
			}

			@Override
			protected void onSuccess(ImGroupContent content) {
				// A reply with no group list counts as a failure and goes through onError, so the
				// listener gets loadGroupsFail.
				if (content == null || content.groupInfos == null) {
					onError(0, null);
					return;
				}
				for (ImGroupInfo info : content.groupInfos) {
					// Entries are merged, not replaced: a later entry with the same id overwrites
					// the earlier one, and groups the server no longer lists stay cached.
					mGroupInfos.put(info.groupId, info);
				}
				if (listener != null) {
					listener.loadGroupsSuccess(content.groupInfos);
				}
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				if (listener != null) {
					listener.loadGroupsFail();
				}
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				// Auth failure takes the same path, so the listener gets one failure callback
				// either way.
				onError(errorCode, null);
			}
		}.start(ImGroupContent.class);
	}

	public ImExtUserInfo getImExtUserInfo(TIMElem elem) {
		return new ImExtUserInfo(elem);
	}

	public void addFriend(ImFriend friend) {
		// Removing by uid first keeps one entry per uid; false means this internal removal sends
		// no cancel message.
		removeFriend(false, friend.uid);
		mFriends.add(friend);
	}

	/**
	 * 加为好友，并给对方发一条加好友的消息，对方收到后也加上自己
	 */
	public void addFriendAndSendMsg(ImFriend friend) {
		addFriend(friend);
		sendFriendMsg(friend.uid, "add_attend_friend", "我通过了你的好友验证请求，现在我们可以开始聊天了");
	}

	/**
	 * @param sendMsg 是否通知对方（对方收到后也删掉自己）
	 */
	public void removeFriend(boolean sendMsg, String uid) {
		// Walks backwards so that removing an index does not skip the next element; every entry
		// with that uid is removed.
		for (int i = mFriends.size() - 1; i >= 0; i--) {
			if (mFriends.get(i).uid.equals(uid)) {
				mFriends.remove(i);
			}
		}
		if (sendMsg) {
			// The cancel message carries only its type and no text.
			sendFriendMsg(uid, "cancel_attend_friend", null);
		}
	}

	private void sendFriendMsg(String uid, String type, String content) {
		TIMMessage msg = new TIMMessage();
		msg.addElement(ImExtUserInfo.getCustomExtElem(type, content));
		// A failed send is only logged, and the change already made to the local friend list
		// stays.
		TIMManager.getInstance().getConversation(TIMConversationType.C2C, uid).sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String desc) {
				LogUtil.d("friend msg fail: " + code + " " + desc);
			}

			@Override
			public void onSuccess(TIMMessage message) {
			}
		});
	}

	public long getGroupMsgUnReadCount() {
		return mGroupMsgUnReadCount;
	}

	public void setGroupMsgUnReadCount(long count) {
		mGroupMsgUnReadCount = count;
	}

	public long getWaquMsgUnReadCount() {
		return mWaquMsgUnReadCount;
	}

	public void setWaquMsgUnReadCount(long count) {
		mWaquMsgUnReadCount = count;
	}

	/**
	 * 全部会话的未读数，加上群消息和蛙趣小助手的
	 */
	public long getTotalUnReadCount() {
		// Two group and one helper unread, plus conversations with 3 and 4 unread, give 10; system
		// conversations add nothing.
		long count = mGroupMsgUnReadCount + mWaquMsgUnReadCount;
		// The conversations are read through the index API on each call, so the total reflects
		// them at that moment.
		for (long i = 0; i < TIMManager.getInstance().getConversationCount(); i++) {
			TIMConversation con = TIMManager.getInstance().getConversationByIndex(i);
			if (con.getType() != TIMConversationType.System) {
				count += con.getUnreadMessageNum();
			}
		}
		return count;
	}

	/**
	 * 退出登录时清掉缓存的群组、好友和未读数
	 */
	public void clearImMsg() {
		// Returns the manager to the state of a new instance, so the next login starts without old
		// groups, friends or counts.
		mGroupInfos.clear();
		mFriends.clear();
		mGroupMsgUnReadCount = 0;
		mWaquMsgUnReadCount = 0;
	}
}
