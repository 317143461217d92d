package com.belvilor.android.general_video.dynamic.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvilor.android.general_video.dynamic.manager.UploadDynamicControl;

/**
 * 动态上传服务: runs while UploadDynamicControl uploads the dynamics not yet published.
 */
public class UploadDynamicService extends Service {

	/**
	 * One round a run: the control stops the service when no dynamic waits, so a start while it
	 * uploads does not send the same dynamic again.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		UploadDynamicControl.getInstance().start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		UploadDynamicControl.getInstance().stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
