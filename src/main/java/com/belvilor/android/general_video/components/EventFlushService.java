package com.belvilor.android.general_video.components;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.general_video.ui.MainActivity;

/**
 * 定时上传事件: started by the alarm Settings.registFlushEvents sets, sends the stored scan events
 * (grouped by refer, as the home does when it closes) and the ones that failed before, and stops.
 */
public class EventFlushService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MainActivity.analyticsScanedWids();
		MainActivity.analyticsScanedCids();
		Analytics.getInstance().flush();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
