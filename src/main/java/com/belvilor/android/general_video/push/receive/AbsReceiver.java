package com.belvilor.android.general_video.push.receive;

import android.content.Context;
import android.content.Intent;

/**
 * 推送相关事件的处理者: WaquPushReceiver and WqIntentService hand it the intent of one event.
 */
public abstract class AbsReceiver {

	public abstract void receive(Context context, Intent intent);
}
