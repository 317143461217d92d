/*
 * Stand-in for the Getui push SDK (served by no registry): the push service an app declares and
 * hands to PushManager.initialize. It runs nothing here.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
