/*
 * Stand-in for the Getui push SDK (served by no registry): a pushed message (task, id, payload).
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {

	private final String mTaskId;
	private final String mMessageId;
	private final byte[] mPayload;

	public GTTransmitMessage(String taskId, String messageId, byte[] payload) {
		mTaskId = taskId;
		mMessageId = messageId;
		mPayload = payload;
	}

	public String getTaskId() {
		return mTaskId;
	}

	public String getMessageId() {
		return mMessageId;
	}

	public byte[] getPayload() {
		return mPayload;
	}
}
