/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * One conversation of one user (C2C with a peer, a group, or the System notices), holding its
 * messages in memory, oldest first. A sent message is stored as Sending; on the main thread it
 * then fails (sender not signed in, not a member of the group, a picture that can't be read) or
 * turns SendSucc and is copied into each receiver's conversation.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {

	/** The error a send gets when a picture element's file can't be read. */
	static final int ERR_IMAGE = 6004;

	final String mOwner;
	private final TIMConversationType mType;
	private final String mPeer;
	final List<TIMMessage> mMessages = new ArrayList<TIMMessage>();

	TIMConversation(String owner, TIMConversationType type, String peer) {
		mOwner = owner;
		mType = type;
		mPeer = peer;
	}

	public TIMConversationType getType() {
		return mType;
	}

	public String getPeer() {
		return mPeer;
	}

	public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
		final String sender = TIMManager.getInstance().getLoginUser();
		msg.stamp(this, sender);
		msg.mStatus = TIMMessageStatus.Sending;
		mMessages.remove(msg); // a failed message sent again moves to the end
		mMessages.add(msg);
		TIMManager.post(new Runnable() {
			@Override
			public void run() {
				String error = null;
				int code = 0;
				if (sender == null || !sender.equals(mOwner)) {
					code = TIMManager.ERR_NOT_LOGGED_IN;
					error = "not logged in";
				} else if (mType == TIMConversationType.Group
						&& !TIMGroupManager.getInstance().members(mPeer).contains(sender)) {
					code = TIMGroupManager.ERR_NOT_MEMBER;
					error = "not a member of group " + mPeer;
				} else {
					for (TIMElem elem : msg.mElems) {
						if (elem instanceof TIMImageElem && !((TIMImageElem) elem).upload()) {
							code = ERR_IMAGE;
							error = "image can't be read";
						}
					}
				}
				if (error != null) {
					msg.mStatus = TIMMessageStatus.SendFail;
					cb.onError(code, error);
					return;
				}
				msg.mStatus = TIMMessageStatus.SendSucc;
				cb.onSuccess(msg);
				TIMManager.getInstance().deliver(msg, mType, mPeer);
			}
		});
	}

	/** Up to count messages older than last (all when last is null or not here), newest first. */
	public void getMessage(int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> cb) {
		int end = last == null ? -1 : mMessages.indexOf(last);
		if (end < 0) {
			end = mMessages.size();
		}
		final List<TIMMessage> list = new ArrayList<TIMMessage>();
		for (int i = end - 1; i >= 0 && list.size() < count; i--) {
			list.add(mMessages.get(i));
		}
		TIMManager.post(new Runnable() {
			@Override
			public void run() {
				cb.onSuccess(list);
			}
		});
	}

	/** Marks msg and every message before it as read; null marks them all. */
	public void setReadMessage(TIMMessage msg) {
		int end = msg == null ? mMessages.size() - 1 : mMessages.indexOf(msg);
		for (int i = 0; i <= end; i++) {
			mMessages.get(i).mRead = true;
		}
	}

	/** Marks every message as read. */
	public void setReadMessage() {
		setReadMessage(null);
	}

	public long getUnreadMessageNum() {
		long n = 0;
		for (TIMMessage msg : mMessages) {
			if (!msg.mRead) {
				n++;
			}
		}
		return n;
	}

	public void deleteLocalMessage(final TIMCallBack cb) {
		for (TIMMessage msg : mMessages) {
			msg.mStatus = TIMMessageStatus.HasDeleted;
		}
		mMessages.clear();
		TIMManager.post(new Runnable() {
			@Override
			public void run() {
				cb.onSuccess();
			}
		});
	}
}
