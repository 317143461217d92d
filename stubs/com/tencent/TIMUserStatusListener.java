/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * Told about the signed-in user's state.
 */
package com.tencent;

public interface TIMUserStatusListener {

	void onForceOffline();

	void onUserSigExpired();
}
