package com.belvilor.android.general_video.pgc.upload.service;

import android.content.Intent;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.dynamic.service.UploadDynamicService;
import com.belvilor.android.general_video.live.txy.invite_live.service.UploadLiveService;
import com.belvilor.android.general_video.pgc.upload.manager.UploadControler;

/**
 * Starts and stops the upload services: videos (UploadService), live pictures (UploadLiveService)
 * and dynamics (UploadDynamicService). Each service runs its controller's queue.
 */
public class UploadHelper {
    private static UploadHelper instance;

    public static UploadHelper getInstance() {
        if (instance == null) {
            instance = new UploadHelper();
        }
        return instance;
    }

    /**
     * The general upload: the queued videos and the dynamics not yet published.
     */
    public void startUpload() {
        startService(UploadService.class);
        startService(UploadDynamicService.class);
    }

    public void stop() {
        stopService(UploadService.class);
    }

    /**
     * Saves the running video with this status, cancels it and stops the video upload.
     */
    public void stop(int status) {
        UploadControler.getInstance().stop(status);
        stop();
    }

    public void startUploadLive() {
        startService(UploadLiveService.class);
    }

    public void stopLiveUpload() {
        stopService(UploadLiveService.class);
    }

    public void stopDynamicUpload() {
        stopService(UploadDynamicService.class);
    }

    /**
     * Retries one dynamic: it is queued again with a fresh try count.
     */
    public void startUploadSingleDynamic(DynamicPic dynamicPic) {
        dynamicPic.publishStatus = 1;
        dynamicPic.tryCount = 0;
        DaoManager.getDao(DynamicPicDao.class).update(dynamicPic);
        startService(UploadDynamicService.class);
    }

    private void startService(Class<?> service) {
        WaquApplication.getInstance().startService(new Intent(WaquApplication.getInstance(), service));
    }

    private void stopService(Class<?> service) {
        WaquApplication.getInstance().stopService(new Intent(WaquApplication.getInstance(), service));
    }
}
