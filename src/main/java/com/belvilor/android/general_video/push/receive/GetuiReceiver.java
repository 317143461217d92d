package com.belvilor.android.general_video.push.receive;

import android.content.Context;
import android.content.Intent;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.push.PushBindTask;

/**
 * 个推事件 (from WqIntentService): action 10002 hands over this device's client id, which is kept
 * and bound to the user (PushBindTask; a new id is bound again). Action 10001 carries a pushed
 * message; the push stand-in sends none.
 */
public class GetuiReceiver extends AbsReceiver {

	@Override
	public void receive(Context context, Intent intent) {
		if (intent.getIntExtra("action", 0) == 10002) {
			String clientId = intent.getStringExtra("clientid");
			if (!clientId.equals(PrefsUtil.getCommonStringPrefs("push_bind_cid_value", null))) {
				PrefsUtil.saveCommonStringPrefs("push_bind_cid_value", clientId);
				PrefsUtil.deleteCommonKey("push_identifier_binded");
			}
			new PushBindTask().start();
		}
	}
}
