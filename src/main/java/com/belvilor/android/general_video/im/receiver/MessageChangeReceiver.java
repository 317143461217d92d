package com.belvilor.android.general_video.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 消息数变了 (新评论、新赞、新私信): 交给回调去更新未读数
 */
public class MessageChangeReceiver extends BroadcastReceiver {

	/**
	 * Set once in the constructor; when it is null, every broadcast is ignored.
	 */
	private ReceiverCallBack mReceiverCallBack;

	public MessageChangeReceiver(ReceiverCallBack callBack) {
		mReceiverCallBack = callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Unlike AttendReceiver, the intent is passed on without a null check, so the callback
		// must accept whatever arrives.
		if (mReceiverCallBack != null) {
			mReceiverCallBack.onReceiverCallBack(intent);
		}
	}
}
