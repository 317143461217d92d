/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * A group system notice in the System conversation, with the sender's payload bytes.
 */
package com.tencent;

public class TIMGroupSystemElem extends TIMElem {

	TIMGroupSystemElemType mSubtype;
	String mGroupId;
	byte[] mUserData;

	public TIMGroupSystemElemType getSubtype() {
		return mSubtype;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public byte[] getUserData() {
		return mUserData;
	}

	@Override
	public TIMElemType getType() {
		return TIMElemType.GroupSystem;
	}
}
