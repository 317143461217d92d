/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * How a member takes a group's messages: NotReceive members get none.
 */
package com.tencent;

public enum TIMGroupReceiveMessageOpt {
	ReceiveAndNotify, NotReceive
}
