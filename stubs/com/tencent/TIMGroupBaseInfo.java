/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * One group the signed-in user belongs to.
 */
package com.tencent;

public class TIMGroupBaseInfo {

	final String mGroupId;
	final String mGroupName;

	TIMGroupBaseInfo(String groupId, String groupName) {
		mGroupId = groupId;
		mGroupName = groupName;
	}
}
