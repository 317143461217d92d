/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * The signed-in member's own settings in a group.
 */
package com.tencent;

public class TIMGroupSelfInfo {

	private final TIMGroupReceiveMessageOpt mRecvOpt;

	TIMGroupSelfInfo(TIMGroupReceiveMessageOpt recvOpt) {
		mRecvOpt = recvOpt;
	}

	public TIMGroupReceiveMessageOpt getRecvOpt() {
		return mRecvOpt;
	}
}
