/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * What a push would show for a message to a user who is offline; kept with the message (no push here).
 */
package com.tencent;

public class TIMMessageOfflinePushSettings {

	String mDescr;
	byte[] mExt;
	boolean mEnabled;

	public void setDescr(String descr) {
		mDescr = descr;
	}

	public void setExt(byte[] ext) {
		mExt = ext;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}
}
