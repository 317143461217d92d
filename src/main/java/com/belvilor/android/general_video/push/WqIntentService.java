/*
 * Receives callbacks from the push SDK service and logs each one. Message payloads and client-id
 * announcements become intents that are handed to a new GetuiReceiver. The integer stored under
 * the action extra tells the receiver which kind of event arrived, and the other extras carry that
 * event's fields.
 */
package com.belvilor.android.general_video.push;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.push.receive.AbsReceiver;
import com.belvilor.android.general_video.push.receive.GetuiReceiver;

public class WqIntentService extends GTIntentService {

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		LogUtil.d("onReceiveServicePid -> " + pid);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		LogUtil.d("onReceiveMessageData -> GTTransmitMessage = " + msg);
		// The intent only carries data; it is passed straight to the receiver and is never
		// broadcast.
		Intent intent = new Intent();
		intent.putExtra("action", 10001);
		intent.putExtra("taskid", msg.getTaskId());
		intent.putExtra("payload", msg.getPayload());
		intent.putExtra("messageid", msg.getMessageId());
		AbsReceiver receiver = new GetuiReceiver();
		receiver.receive(context, intent);
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		LogUtil.d("onReceiveClientId -> clientid = " + clientid);
		// A client id that StringUtil.isNull rejects is dropped and never reaches the receiver.
		if (!StringUtil.isNull(clientid)) {
			Intent intent = new Intent();
			intent.putExtra("action", 10002);
			intent.putExtra("clientid", clientid);
			AbsReceiver receiver = new GetuiReceiver();
			receiver.receive(context, intent);
		}
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		LogUtil.d("onReceiveOnlineState -> " + (online ? "online" : "offline"));
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		LogUtil.d("onReceiveCommandResult -> " + cmdMessage);
	}

}
