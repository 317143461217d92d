/*
 * Works through a list of UploadLiveData items one at a time, keeping the current one in
 * uploadObject. startUpload removes the head of the list and asks UploadImgSTSDataTask for OSS STS
 * credentials, naming the object after the current time. When the credentials arrive, a
 * ResuambleUploadLive is built with this controller's handler and run on a new thread. That upload
 * calls start() on this singleton when it ends. Once the list is empty, UploadHelper is told to
 * stop the live upload and start its own upload. list, uploadObject, handler and resuambleUpload
 * are inherited fields shared by these methods.
 */
package com.belvilor.android.general_video.live.txy.invite_live.manager;

import android.os.Bundle;
import android.os.Message;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.content.STData;
import com.belvilor.android.general_video.live.model.UploadLiveData;
import com.belvilor.android.general_video.live.txy.invite_live.service.UploadLiveService;
import com.belvilor.android.general_video.live.txy.invite_live.task.UploadImgSTSDataTask;
import com.belvilor.android.general_video.pgc.upload.manager.BaseUploadControler;
import com.belvilor.android.general_video.pgc.upload.service.UploadHelper;

import java.io.File;

/**
 * 上传视频处理类
 */
public class UploadLiveControler extends BaseUploadControler<UploadLiveData> implements UploadImgSTSDataTask.UploadImgSTSDataListener {

    private static UploadLiveControler instance;

    /**
     * Creates the shared instance on first call; ResuambleUploadLive reaches the controller only
     * through this method.
     */
    public static UploadLiveControler getInstance() {
        if (instance == null) {
            instance = new UploadLiveControler();
        }
        return instance;
    }


    @Override
    public void sendHandler(int what, UploadLiveData uploadVideo) {
        // Uses the same bundle key as ResuambleUploadLive, so one handler can read messages from
        // both.
        if (handler != null) {
            Message message = new Message();
            message.what = what;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("action_upload_live_path", uploadObject);
            message.setData(bundle);
            this.handler.sendMessage(message);
        }
    }


    @Override
    public void startUpload() {
        // No items left, so live uploading is handed back to UploadHelper.
        if (CommonUtil.isEmpty(list)) {
            //全部上传完成
            UploadHelper.getInstance().stopLiveUpload();
            UploadHelper.getInstance().startUpload();
        } else {
            // The head is removed before the credential request, so a later call moves on to the
            // next item instead of repeating this one.
            uploadObject = list.get(0);
            list.remove(0);

            try {
                // If the session throws IllegalUserException or has no user, the exception is only
                // logged and no request or message is sent for the removed item.
                UserInfo userInfo = Session.getInstance().getUserInfo();
                if (userInfo != null) {
                    //获取oss 上传证书
                    UploadImgSTSDataTask mTask = new UploadImgSTSDataTask(WaquApplication.getInstance(),
                            System.currentTimeMillis() + (uploadObject.type == 2
                                    ? ".mp4" : ".jpg"),FileHelper.getDirSize(new File(uploadObject.path)),uploadObject,this);
                    // The result returns through onUploadImgSTSDataSuccess or
                    // onUploadImgSTSDataFail on this object.
                    mTask.start(STData.class);
                }
            } catch (IllegalUserException e) {
                LogUtil.e(e);
                e.printStackTrace();
            }
        }
    }


    @Override
    public void startResuambleUpload(final STSData stsData) {
        // The upload starts only while UploadLiveService is running; otherwise nothing happens and
        // the item, already off the list, is not uploaded.
        if(WaquApplication.isRuningService(WaquApplication.getInstance(), UploadLiveService.class.getName())) {
            LogUtil.d("------开始上传-----" + uploadObject.pos);
            final ResuambleUploadLive upload = new ResuambleUploadLive(getOssClient(WaquApplication.getInstance(), stsData), stsData);
            upload.setUploadObject(uploadObject);
            // The same handler is passed on, so progress and result messages reach the receivers
            // that get this controller's messages.
            upload.setHandler(handler);
            resuambleUpload = upload;
            // The upload runs on its own thread instead of the calling one.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    upload.resumableUploadWithRecordPathSetting();
                }
            });
            thread.start();
        }
    }

    @Override
    public void onUploadImgSTSDataFail() {
        // Credential failure reuses code 134, the same code ResuambleUploadLive sends for a failed
        // upload.
        sendHandler(134, uploadObject);
    }

    @Override
    public void onUploadImgSTSDataSuccess(final STSData stsData) {
        startResuambleUpload(stsData);
    }
}
