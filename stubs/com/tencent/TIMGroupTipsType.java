/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 */
package com.tencent;

public enum TIMGroupTipsType {
	ModifyGroupInfo
}
