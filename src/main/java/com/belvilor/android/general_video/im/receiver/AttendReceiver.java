/*
 * A broadcast receiver that forwards each received intent to the ReceiverCallBack given at
 * construction. It does nothing when either the intent or the callback is null.
 */
package com.belvilor.android.general_video.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 关注状态改变 ("attend_receiver", extra "extra_anchor"): hands the broadcast to the callback.
 */
public class AttendReceiver extends BroadcastReceiver {

	private ReceiverCallBack mReceiverCallBack;

	public AttendReceiver(ReceiverCallBack callBack) {
		mReceiverCallBack = callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent is dropped here, so the callback only ever sees a real intent.
		if (intent != null && mReceiverCallBack != null) {
			mReceiverCallBack.onReceiverCallBack(intent);
		}
	}
}
