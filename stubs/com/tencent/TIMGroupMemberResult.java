/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * The outcome for one member in a member operation: 1 done, 0 not (was no member).
 */
package com.tencent;

public class TIMGroupMemberResult {

	final String mUser;
	final int mResult;

	TIMGroupMemberResult(String user, int result) {
		mUser = user;
		mResult = result;
	}
}
