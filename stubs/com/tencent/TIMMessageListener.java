/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * Receives the messages delivered to the signed-in user; true stops the later listeners.
 */
package com.tencent;

import java.util.List;

public interface TIMMessageListener {

	boolean onNewMessages(List<TIMMessage> msgs);
}
