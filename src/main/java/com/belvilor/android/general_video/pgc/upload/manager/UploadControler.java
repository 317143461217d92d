/*
 * Works through a queue of pending video uploads stored through UploadingVideoDao, one video at a
 * time, for the signed-in user. startUpload picks the first row with status 0 or 4, marks it 4 and
 * requests STS data through UploadSTSDataTask. This class is that task's listener, and
 * onVideoSTSSuccess starts a ResuambleUpload on a new thread. Failures set status 3 and call
 * startUpload again, and the upload's callbacks also call it, so the chain runs until no row
 * matches, Wi-Fi is off or no real user is signed in. One Handler, set and released by the UI,
 * receives messages from both classes.
 */
package com.belvilor.android.general_video.pgc.upload.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.content.STData;
import com.belvilor.android.general_video.pgc.upload.activity.UploadControlActivity;
import com.belvilor.android.general_video.pgc.upload.service.UploadHelper;
import com.belvilor.android.general_video.pgc.upload.service.UploadService;
import com.belvilor.android.general_video.pgc.upload.task.UploadSTSDataTask;

import java.io.File;
import java.util.List;

@Deprecated
public class UploadControler implements UploadSTSDataTask.GetUploadSTSDataListener {
    /**
     * Volatile so a handler set on one thread is seen by the upload threads; sendHandler reads it
     * once.
     */
    public volatile Handler handler;
    private static UploadControler controler;
    public UploadingVideo uploadingVideo;

    /**
     * Set inside a synchronized block in startResuambleUpload, so setHandler and releaseHandler
     * always reach the most recently started upload.
     */
    volatile ResuambleUpload resuambleUpload;

    /**
     * Creates the single instance lazily on first call without locking.
     */
    public static UploadControler getInstance() {
        if (controler == null) {
            controler = new UploadControler();
        }
        return controler;
    }

    /**
     * Also passes the handler to the running upload, so its progress messages reach the new
     * handler.
     */
    public synchronized void setHandler(Handler handler) {
        this.handler = null;
        this.handler = handler;
        if (resuambleUpload != null) {
            resuambleUpload.setHandler(handler);
        }
    }

    public synchronized void releaseHandler(){
        this.handler = null;
        if (resuambleUpload != null) {
            resuambleUpload.releaseHandler();
        }
    }

    /**
     * Saves the given status and sends message 2 before cancelling. ResuambleUpload holds the same
     * video object, so its failure path sees this status; stop(0) keeps the video queued.
     */
    public void stop(int status) {
        if (uploadingVideo != null) {
            uploadingVideo.status = status;
            DaoManager.getDao(UploadingVideoDao.class).update(uploadingVideo);
            sendHandler(2);
        }
        if (resuambleUpload != null) {
            resuambleUpload.stopUpload();
        }
    }

    /**
     * Cancels the running task without changing or saving any status.
     */
    public void stop() {
        if (resuambleUpload != null) {
            resuambleUpload.stopUpload();
        }
    }

    final OSS getOssClient(Context context, STSData stsData) {
        STSGetter credentialProvider = new STSGetter(stsData);
        //该配置类如果不设置，会有默认配置，具体可看该类
        OSSLog.enableLog();
        OSSLog.logDebug("enbaleLog");
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(10 * 1000); // 连接超时
        conf.setMaxErrorRetry(1); // 失败后最大重试次数
        conf.setSocketTimeout(10 * 1000);
        OSS oss = new OSSClient(context, "https://" + stsData.getHost(), credentialProvider, conf);
        return oss;
    }

    /**
     * Needs Wi-Fi. If the local file is missing, the video is marked failed and the next queued
     * video is tried.
     */
    public void startUpload() {

        // Without Wi-Fi nothing changes in the database, so queued rows wait for a later call.
        if(!NetworkUtil.isWifiAvailable()) {
            CommonUtil.showToast(WaquApplication.getInstance(), WaquApplication.getInstance().getString(R.string.wify_not_connect), Toast.LENGTH_SHORT);
            return;
        }

        uploadingVideo = getUploadingVideo();
        if (uploadingVideo == null) {
            return;
        }
        // Status 3 drops the row out of the 0-or-4 query, so each recursive call moves to a
        // different video and the recursion ends.
        if (!new File(uploadingVideo.videoPath).exists()) {
            uploadingVideo.status = 3;
            DaoManager.getDao(UploadingVideoDao.class).update(uploadingVideo);
            sendHandler(5);
            startUpload();
            return;
        }
        // Status 4 stays inside the query, so a video interrupted in this state is picked up again
        // on the next start.
        uploadingVideo.status = 4;
        DaoManager.getDao(UploadingVideoDao.class).update(uploadingVideo);
        sendHandler(3);

        // A video that already has a wid, saved by onVideoSTSSuccess, asks for credentials by wid;
        // otherwise the request sends the size and title.
        if (uploadingVideo.isHaveUploaded) {
            new UploadSTSDataTask(WaquApplication.getInstance(), uploadingVideo.wid, this).
                    start(STData.class);
        } else {
            new UploadSTSDataTask(WaquApplication.getInstance(),
                    uploadingVideo.size, uploadingVideo.title, this).start(STData.class);
        }
    }

    /**
     * Returns null, and stops UploadHelper, when no user is signed in, the user is a sid user, or
     * no row for the user has status 0 or 4. Otherwise it returns the first matching row.
     */
    public UploadingVideo getUploadingVideo() {
        UserInfo session = null;
        try {
            session = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }
        if (session == null || session.isSidUser()) {
            UploadHelper.getInstance().stop();
            return null;
        }

        List<UploadingVideo> videoList = DaoManager.getDao(UploadingVideoDao.class).queryBuilder()
                .whereOr(UploadingVideoDao.Properties.status.eq(0), UploadingVideoDao.Properties.status.eq(4))
                .where(UploadingVideoDao.Properties.uid.eq(session.uid))
                .list();

        if (videoList != null && videoList.size() > 0) {
            return videoList.get(0);
        } else {

            UploadHelper.getInstance().stop();
        }
        return null;
    }

    /**
     * Marks the current video 3 and moves to the next queued one.
     */
    @Override
    public void onVideoSTSAuthFailure() {
        sendHandler(5);

        uploadingVideo.status = 3;
        DaoManager.getDao(UploadingVideoDao.class).update(uploadingVideo);
        if (getUploadingVideo() == null) {
            UploadHelper.getInstance().stop();
            return;
        }

        startUpload();
    }

    @Override
    public void onVideoSTSError() {
        sendHandler(5);

        uploadingVideo.status = 3;
        DaoManager.getDao(UploadingVideoDao.class).update(uploadingVideo);
        CommonUtil.showToast(WaquApplication.getInstance(), WaquApplication.getInstance().getString(R.string.get_sts_fail), Toast.LENGTH_SHORT);
        if (getUploadingVideo() == null) {
            UploadHelper.getInstance().stop();
            return;
        }

        startUpload();
    }

    @Override
    public void onVideoSTSSuccess(STData stData) {
        // A missing payload is handled like onVideoSTSError: status 3, a toast, then the next
        // video.
        if (stData == null || stData.data == null) {
            sendHandler(5);

            uploadingVideo.status = 3;
            DaoManager.getDao(UploadingVideoDao.class).update(uploadingVideo);
            CommonUtil.showToast(WaquApplication.getInstance(), WaquApplication.getInstance().getString(R.string.get_sts_fail), Toast.LENGTH_SHORT);
            if (getUploadingVideo() == null) {
                UploadHelper.getInstance().stop();
                return;
            }

            startUpload();
            return;
        }
        // Saves the wid before uploading, so a retry of this video takes the wid branch in
        // startUpload.
        uploadingVideo.isHaveUploaded = true;
        uploadingVideo.wid = stData.data.wid;
        DaoManager.getDao(UploadingVideoDao.class).update(uploadingVideo);
        startResuambleUpload(stData.data);
    }

    /**
     * Starts nothing unless UploadService is running; the video then stays at status 4.
     */
    private void startResuambleUpload(final STSData data) {
        if (WaquApplication.isRuningService(WaquApplication.getInstance(),
                UploadService.class.getName())) {

            final ResuambleUpload upload;
            // Builds the upload, attaches the handler and publishes it under the same lock as
            // setHandler and releaseHandler, so a handler change cannot fall between these steps.
            synchronized (this) {
                upload = new ResuambleUpload(
                        getOssClient(WaquApplication.getInstance(), data),
                        data);
                upload.setUploadingVideo(uploadingVideo);
                upload.setHandler(handler);
                resuambleUpload = upload;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    upload.resumableUploadWithRecordPathSetting();
                }
            }).start();
        }
    }

    public void sendHandler(int action) {
        // Reads the volatile field once, so releaseHandler running meanwhile cannot cause a null
        // send.
        Handler handler = this.handler;
        if (handler != null) {
            Message message = new Message();
            message.what = action;
            Bundle bundle = new Bundle();
            bundle.putSerializable(UploadControlActivity.UPLOAD_VIDEO, this.uploadingVideo);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

}
