/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * A message: its elements, and once sent or received its conversation, sender, time (seconds)
 * and status.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {

	private static long sLastId;

	final List<TIMElem> mElems = new ArrayList<TIMElem>();
	TIMConversation mConversation;
	String mMsgId;
	String mSender;
	boolean mSelf;
	boolean mRead;
	long mTime;
	TIMMessageStatus mStatus = TIMMessageStatus.Sending;
	TIMMessageOfflinePushSettings mPushSettings;

	public int addElement(TIMElem elem) {
		mElems.add(elem);
		return 0;
	}

	/** The element at i, or null when there is none. */
	public TIMElem getElement(int i) {
		return i >= 0 && i < mElems.size() ? mElems.get(i) : null;
	}

	public int getElementCount() {
		return mElems.size();
	}

	public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
		mPushSettings = settings;
	}

	public TIMConversation getConversation() {
		return mConversation;
	}

	public String getMsgId() {
		return mMsgId;
	}

	public String getSender() {
		return mSender;
	}

	public boolean isSelf() {
		return mSelf;
	}

	public long timestamp() {
		return mTime;
	}

	public TIMMessageStatus status() {
		return mStatus;
	}

	/** Takes the message out of its conversation's local store. */
	public boolean remove() {
		if (mConversation == null || !mConversation.mMessages.remove(this)) {
			return false;
		}
		mStatus = TIMMessageStatus.HasDeleted;
		return true;
	}

	/** Stamps a message sent now by sender into conversation con. */
	void stamp(TIMConversation con, String sender) {
		mConversation = con;
		mSender = sender;
		mSelf = true;
		mRead = true;
		mTime = System.currentTimeMillis() / 1000;
		synchronized (TIMMessage.class) {
			mMsgId = String.valueOf(++sLastId);
		}
	}

	/** The copy of this sent message that lands in a receiver's conversation con. */
	TIMMessage copyFor(TIMConversation con) {
		TIMMessage copy = new TIMMessage();
		copy.mElems.addAll(mElems);
		copy.mConversation = con;
		copy.mMsgId = mMsgId;
		copy.mSender = mSender;
		copy.mTime = mTime;
		copy.mStatus = TIMMessageStatus.SendSucc;
		copy.mPushSettings = mPushSettings;
		return copy;
	}
}
