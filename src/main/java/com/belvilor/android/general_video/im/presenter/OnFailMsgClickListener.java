/*
 * Callback that takes the list position of a failed message to resend.
 */
package com.belvilor.android.general_video.im.presenter;

/**
 * 聊天里发送失败的消息被点击（重发）
 */
public interface OnFailMsgClickListener {

	void onSendFailMsg(int position);
}
