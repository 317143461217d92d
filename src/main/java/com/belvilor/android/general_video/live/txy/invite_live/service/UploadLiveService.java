/*
 * Ties the upload controller's lifetime to this started service: each start command calls start on
 * the UploadLiveControler singleton, and destruction calls stop. START_NOT_STICKY means the system
 * does not recreate the service after killing it, and onBind returns null, so it cannot be bound.
 */
package com.belvilor.android.general_video.live.txy.invite_live.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvilor.android.general_video.live.txy.invite_live.manager.UploadLiveControler;

/**
 * 直播图片上传服务: runs while UploadLiveControler's queue uploads.
 */
public class UploadLiveService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UploadLiveControler.getInstance().start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        UploadLiveControler.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
