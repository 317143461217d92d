/*
 * Stand-in for the Tencent AV SDK (served by no registry), with only the members the app calls.
 * A room entered: it keeps the member's authority bits; a change is answered on the main thread,
 * 0 while the room is entered, 1 once it was left.
 */
package com.tencent.av.sdk;

import android.os.Handler;
import android.os.Looper;

public class AVRoomMulti {

	public abstract static class ChangeAuthorityCallback {
		protected abstract void onChangeAuthority(int result);
	}

	final int mRoomId;
	boolean mExited;
	private long mAuthority = -1;

	AVRoomMulti(int roomId) {
		mRoomId = roomId;
	}

	public void changeAuthority(final long authority, byte[] authBuffer, int authBufferLen, final ChangeAuthorityCallback cb) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mExited) {
					cb.onChangeAuthority(1);
				} else {
					mAuthority = authority;
					cb.onChangeAuthority(0);
				}
			}
		});
	}
}
