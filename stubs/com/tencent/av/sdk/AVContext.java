/*
 * Stand-in for the Tencent AV SDK (served by no registry), with only the members the app calls.
 * It plays and captures nothing: it keeps the room entered, if any, and the video control.
 */
package com.tencent.av.sdk;

public class AVContext {

	private final AVVideoCtrl mVideoCtrl = new AVVideoCtrl();
	private AVRoomMulti mRoom;

	/** Enters room roomId (leaving the one before, if any). */
	public void enterRoom(int roomId) {
		exitRoom();
		mRoom = new AVRoomMulti(roomId);
	}

	public void exitRoom() {
		if (mRoom != null) {
			mRoom.mExited = true;
			mRoom = null;
		}
	}

	/** The room entered, or null. */
	public AVRoomMulti getRoom() {
		return mRoom;
	}

	public AVVideoCtrl getVideoCtrl() {
		return mVideoCtrl;
	}
}
