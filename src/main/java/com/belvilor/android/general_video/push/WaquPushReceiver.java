/*
 * Sends each broadcast to a handler chosen by its action. A connectivity change while Wi-Fi is
 * unavailable goes to LocalReceiver, the custom pull action goes to WaquPullReceiver, and anything
 * else is dropped.
 */
package com.belvilor.android.general_video.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.push.receive.AbsReceiver;
import com.belvilor.android.general_video.push.receive.LocalReceiver;
import com.belvilor.android.general_video.push.receive.WaquPullReceiver;

public class WaquPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AbsReceiver receiver = null;
		if (action != null) {
			// A connectivity change while Wi-Fi is available matches neither branch and is
			// ignored.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
					&& !NetworkUtil.isWifiAvailable()) {
				receiver = new LocalReceiver();
			} else if (action.equals("com.belvilor.android.general_video.WaquPullReceiver")) {
				receiver = new WaquPullReceiver();
			}

			if (receiver != null) {
				receiver.receive(context, intent);
			}
		}
	}

}
