package com.belvilor.android.general_video.pgc.upload.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvilor.android.general_video.pgc.upload.manager.UploadControler;

/**
 * 视频上传服务: runs while queued videos upload; UploadControler uploads only while it runs.
 */
public class UploadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UploadControler.getInstance().startUpload();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        UploadControler.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
