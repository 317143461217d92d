/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * The IM "server" of this process: the signed-in identifier, each user's conversations kept in
 * memory, and the delivery of sent messages to their receivers. Messages reaching the signed-in
 * user are handed to the registered TIMMessageListeners on the main thread.
 */
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {

	/** The error of a call that needs a signed-in user when there is none. */
	static final int ERR_NOT_LOGGED_IN = 6014;

	private static final TIMManager sInstance = new TIMManager();
	private static Handler sHandler;

	/** Each user's conversations, in the order they were opened. */
	private final Map<String, List<TIMConversation>> mStores = new HashMap<String, List<TIMConversation>>();
	private final List<TIMMessageListener> mListeners = new ArrayList<TIMMessageListener>();
	private TIMUserStatusListener mUserStatusListener;
	private String mLoginUser;

	public static TIMManager getInstance() {
		return sInstance;
	}

	/** Runs r on the main thread, after the current call returns. */
	static synchronized void post(Runnable r) {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		sHandler.post(r);
	}

	/** Signs identifier in with its user signature; its conversations are those kept for it before. */
	public void login(String identifier, String userSig, final TIMCallBack cb) {
		mLoginUser = identifier;
		post(new Runnable() {
			@Override
			public void run() {
				cb.onSuccess();
			}
		});
	}

	public void logout(final TIMCallBack cb) {
		final boolean wasIn = mLoginUser != null;
		mLoginUser = null;
		post(new Runnable() {
			@Override
			public void run() {
				if (wasIn) {
					cb.onSuccess();
				} else {
					cb.onError(ERR_NOT_LOGGED_IN, "not logged in");
				}
			}
		});
	}

	/** The signed-in identifier, or null. */
	public String getLoginUser() {
		return mLoginUser;
	}

	public void setUserStatusListener(TIMUserStatusListener listener) {
		mUserStatusListener = listener;
	}

	public void addMessageListener(TIMMessageListener listener) {
		mListeners.add(listener);
	}

	public void removeMessageListener(TIMMessageListener listener) {
		mListeners.remove(listener);
	}

	/** The signed-in user's conversation with peer, opened if new. */
	public TIMConversation getConversation(TIMConversationType type, String peer) {
		return conversation(mLoginUser, type, peer);
	}

	public long getConversationCount() {
		return store(mLoginUser).size();
	}

	public TIMConversation getConversationByIndex(long index) {
		return store(mLoginUser).get((int) index);
	}

	/** Drops the signed-in user's conversation with peer and its messages; false when there was none. */
	public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
		List<TIMConversation> store = store(mLoginUser);
		for (TIMConversation con : store) {
			if (con.getType() == type && con.getPeer().equals(peer)) {
				store.remove(con);
				return true;
			}
		}
		return false;
	}

	/** The IM server's own message into group groupId (sent by its administrator), delivered on the main thread. */
	public void sendGroupMessageAsAdmin(final String groupId, final TIMMessage msg) {
		post(new Runnable() {
			@Override
			public void run() {
				msg.stamp(null, "admin");
				deliver(msg, TIMConversationType.Group, groupId);
			}
		});
	}

	/** Copies a message sent into (type, peer) into the conversation of each receiver. */
	void deliver(TIMMessage msg, TIMConversationType type, String peer) {
		if (type == TIMConversationType.C2C) {
			receive(peer, type, msg.getSender(), msg);
		} else if (type == TIMConversationType.Group) {
			for (String member : TIMGroupManager.getInstance().receivers(peer)) {
				if (!member.equals(msg.getSender())) {
					receive(member, type, peer, msg);
				}
			}
		}
	}

	private void receive(String owner, TIMConversationType type, String peer, TIMMessage msg) {
		TIMConversation con = conversation(owner, type, peer);
		TIMMessage copy = msg.copyFor(con);
		con.mMessages.add(copy);
		if (owner.equals(mLoginUser)) {
			List<TIMMessage> msgs = Collections.singletonList(copy);
			for (TIMMessageListener listener : new ArrayList<TIMMessageListener>(mListeners)) {
				if (listener.onNewMessages(msgs)) {
					break;
				}
			}
		}
	}

	private TIMConversation conversation(String owner, TIMConversationType type, String peer) {
		List<TIMConversation> store = store(owner);
		for (TIMConversation con : store) {
			if (con.getType() == type && con.getPeer().equals(peer)) {
				return con;
			}
		}
		TIMConversation con = new TIMConversation(owner, type, peer);
		store.add(con);
		return con;
	}

	private List<TIMConversation> store(String owner) {
		List<TIMConversation> store = mStores.get(owner);
		if (store == null) {
			store = new ArrayList<TIMConversation>();
			mStores.put(owner, store);
		}
		return store;
	}
}
