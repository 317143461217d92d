/*
 * Broadcast receiver that only logs a generated id: it reads the intent's "action" extra, not the
 * intent's own action, and logs the "giuid" extra when it matches.
 */
package com.belvilor.android.general_video.push.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.belvilor.android.framework.utils.LogUtil;


public class GInsightEventReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getStringExtra("action");

        // The literal is the receiver of equalsIgnoreCase, so a missing action extra gives false
        // instead of throwing, and letter case is ignored.
        if ("com.getui.gis.action.GIUID_GENERATED".equalsIgnoreCase(action)) {
            LogUtil.d("------------giuid " + intent.getStringExtra("giuid"));
        }

    }
}
