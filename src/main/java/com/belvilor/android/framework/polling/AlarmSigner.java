/*
 * Schedules repeating RTC_WAKEUP alarms that start a service or send this app a broadcast. The
 * singleton keeps the application context and is rebuilt when called with a different one.
 */
package com.belvilor.android.framework.polling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 用 AlarmManager 定时启动服务或发广播
 */
public class AlarmSigner {

	private static AlarmSigner mInstance;
	private final Context mContext;

	private AlarmSigner(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized AlarmSigner getInstance(Context context) {
		// Compared by application context, so activities of one app share an instance.
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new AlarmSigner(context);
		}
		return mInstance;
	}

	/**
	 * 从 triggerAt 起每隔 interval 毫秒启动一次 service
	 */
	public void setAlarmTimeForService(Class<?> service, long triggerAt, long interval) {
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the PendingIntent for the same service,
		// and setRepeating with an equal PendingIntent replaces the earlier alarm.
		PendingIntent pi = PendingIntent.getService(mContext, 0, new Intent(mContext, service),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, interval, pi);
	}

	/**
	 * 从 triggerAt 起每隔 interval 毫秒向本应用发一次 action 广播
	 */
	public void setAlarmTimeForBroadcast(String action, long triggerAt, long interval) {
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// setPackage limits delivery to this app's receivers; scheduling the same action again
		// replaces its alarm.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, new Intent(action).setPackage(mContext.getPackageName()),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, interval, pi);
	}
}
