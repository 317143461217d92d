package com.belvilor.android.general_video.pgc.upload.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.general_video.pgc.upload.manager.UploadControler;

/**
 * 视频上传服务: runs while queued videos upload; UploadControler uploads only while it runs.
 */
public class UploadService extends Service {

    private boolean isStarted;

    /**
     * A start while a video is on its way (another video added, a page that starts the uploads)
     * leaves it: the queue goes on to the next when it ends.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UploadingVideo uploading = UploadControler.getInstance().uploadingVideo;
        if (!isStarted || uploading == null || uploading.status != 4) {
            // nothing waiting (the home starts the service for every signed-in user): it stops, without the Wi-Fi tip
            if (UploadControler.getInstance().getUploadingVideo() == null) {
                return START_NOT_STICKY;
            }
            isStarted = true;
            UploadControler.getInstance().startUpload();
        }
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
