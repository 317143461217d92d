/*
 * Forwards broadcasts whose action is friend cancel or friend apply to the callback given at
 * construction; null intents and other actions are dropped.
 */
package com.belvilor.android.general_video.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FriendChangeReceiver extends BroadcastReceiver {

	private ReceiverCallBack mReceiverCallBack;
	
	public FriendChangeReceiver(ReceiverCallBack callBack){
		mReceiverCallBack = callBack;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null && ("action_cancel_friend".equals(intent.getAction())
				|| "action_apply_friend".equals(intent.getAction()))){
			// A null callback turns the receiver into a no-op.
			if(mReceiverCallBack != null){
				mReceiverCallBack.onReceiverCallBack(intent);
			}
		}
	}

}
