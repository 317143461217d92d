/*
 * Runs one resumable OSS upload of a local video file and reports its progress and outcome. The
 * owner builds it with an OSS client and STS data, then must call setUploadingVideo before
 * resumableUploadWithRecordPathSetting, because getRequest reads the cached video path and the
 * callbacks update that UploadingVideo. getRequest adds a local record directory so an interrupted
 * upload can resume, and its progress callback feeds sendProgressHandler. On success or failure
 * the completion callback sets the video's status, saves it through UploadingVideoDao, posts a
 * message to the optional Handler and calls UploadControler.startUpload to move on to the next
 * queued video.
 */
package com.belvilor.android.general_video.pgc.upload.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.pgc.upload.activity.UploadControlActivity;
import com.belvilor.android.general_video.pgc.upload.adapter.UploadControlAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.UploadNotification;

/**
 * 分块上传
 */
public class ResuambleUpload {
    /**
     * Supplies the bucket, the object key and the wid that getRequest puts into the request and
     * the callback body.
     */
    private STSData stsData;
    private ResumableUploadRequest request;
    private OSSAsyncTask resumableTask;
    /**
     * May be null at any time; both send methods copy it to a local and skip sending when it is
     * null.
     */
    private Handler handler;
    private String uploadPath;
    private String uploadRecordFilePath;
    private OSS oss;

    /**
     * Holds the same object as UploadControler.uploadingVideo, because the controller passes its
     * own field in. A status written by UploadControler.stop is therefore seen by onFailure here.
     */
    UploadingVideo uploadingVideo;


    public ResuambleUpload(OSS client, STSData stsData) {
        this.oss = client;
        this.stsData = stsData;
    }

    /**
     * Must be called before the upload starts, since uploadPath is read only when getRequest
     * builds the request.
     */
    public void setUploadingVideo(UploadingVideo uploadingVideo) {
        this.uploadingVideo = uploadingVideo;
        this.uploadPath = uploadingVideo.videoPath;

    }

    /**
     * Creates the record directory on demand, so the resumable request always gets an existing
     * folder for its checkpoint data, and returns its path.
     */
    private String generateRecordFileIfNo() {
        uploadRecordFilePath = FileHelper.getUploadVideoDir();
        File recordDir = new File(uploadRecordFilePath);
        // 要保证目录存在，如果不存在则主动创建
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }
        return uploadRecordFilePath;
    }

    /**
     * Replaces the target for later progress and status messages; UploadControler forwards its own
     * handler here when the UI attaches.
     */
    public void setHandler(Handler handler) {
        this.handler = null;
        this.handler = handler;
    }

    public void releaseHandler() {
        this.handler = null;
    }

    /**
     * Does nothing before resumableUploadWithRecordPathSetting has created the task.
     */
    public void stopUpload() {
        if (resumableTask != null) {
            resumableTask.cancel();
        }
    }

    /**
     * Blocks the calling thread in waitUntilFinished until the upload ends, which is why
     * UploadControler calls this on a new thread. The task is saved in resumableTask before
     * waiting, so stopUpload can cancel it meanwhile.
     */
    public void resumableUploadWithRecordPathSetting() {
        ResumableUploadRequest request = getRequest();
        resumableTask = oss
                .asyncResumableUpload(
                        request,
                        new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                            @Override
                            public void onSuccess(
                                    ResumableUploadRequest request,
                                    ResumableUploadResult result) {
                                // On success the status becomes 101. That value matches neither 0
                                // nor 4, so the next startUpload query skips this video and picks
                                // the next queued one.
                                showNotification(uploadingVideo, WaquApplication.getInstance(), true);
                                sendHandler(4);
                                uploadingVideo.status = 101;
                                DaoManager.getDao(UploadingVideoDao.class).update(uploadingVideo);
                                UploadControler.getInstance().startUpload();
                            }

                            @Override
                            public void onFailure(
                                    ResumableUploadRequest request,
                                    ClientException clientException,
                                    ServiceException serviceException) {
                                // Branches are checked in order: a missing local file gives status
                                // 8, then no Wi-Fi gives status 0, then a status already set to 0
                                // (for example by UploadControler.stop(0)) stays 0. Only the final
                                // case sets status 3 and shows a failure notification.
                                if(!new File(uploadingVideo.videoPath).exists()) {

                                    showNotification(uploadingVideo, WaquApplication.getInstance(), false);
                                    CommonUtil.showToast(WaquApplication.getInstance(), "本地文件不存在！", 0);
                                    uploadingVideo.status = 8;
                                    sendHandler(5);

                                }else if(!NetworkUtil.isWifiAvailable()) {


                                    // Status 0 keeps the video in the queue that getUploadingVideo
                                    // reads, so it is picked up again once Wi-Fi returns.
                                    uploadingVideo.status = 0;
                                    sendHandler(6);

                                }else if(uploadingVideo.status == 0) {

                                    uploadingVideo.status = 0;
                                    sendHandler(6);

                                }else{
                                    showNotification(uploadingVideo, WaquApplication.getInstance(), false);

                                    uploadingVideo.status = 3;
                                    sendHandler(5);
                                }
                                // The status is saved before startUpload runs, so the queue query
                                // sees the new value. Without Wi-Fi, startUpload only shows a
                                // toast and returns.
                                DaoManager.getDao(UploadingVideoDao.class).update(uploadingVideo);
                                UploadControler.getInstance().startUpload();
                                // Either exception may be null; each is logged only when present,
                                // and only a service error shows a toast.
                                if (clientException != null) {
                                    LogUtil.e(clientException);
                                    clientException.printStackTrace();
                                }
                                if (serviceException != null) {
                                    CommonUtil.showToast(WaquApplication.getInstance(), WaquApplication.getInstance().getResources().getString(R.string.ali_service_error), 0);
                                    LogUtil.e(serviceException);
                                }

                            }

                        });
        resumableTask.waitUntilFinished();
    }

    /**
     * Builds a fresh request on each call and stores it in the request field. The content type is
     * set through metadata, and the server callback body is fileid=<wid>&type=video, taken from
     * stsData.
     */
    private ResumableUploadRequest getRequest() {
        // 创建ResumableUploadRequest对象，断点续传
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/x-www-form-urlencoded");

        request = new ResumableUploadRequest(
                // bucketName
                stsData.getBucketKey(),
                // objectKey
                stsData.key,
                // uploadFilePath,
                uploadPath,
                // recordDirectory
                generateRecordFileIfNo());
        request.setMetadata(metadata);
        // The OSS service uses these callback parameters to notify the server once the upload
        // completes.
        final Map<String, String> callbackParam = new HashMap<String, String>();
        callbackParam.put("callbackUrl", "http://www.video.example/pgc/upload/complete.json");
        StringBuilder callbackBody = new StringBuilder();
        callbackBody.append("fileid=")
                .append(stsData.wid)
                .append("&type=")
                .append("video");
        callbackParam.put("callbackBody", callbackBody.toString());
        request.setCallbackParam(callbackParam);

        // Each progress report is passed straight to sendProgressHandler, which does nothing while
        // no handler is attached.
        request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public void onProgress(ResumableUploadRequest request,
                                   long currentSize, long totalSize) {
                sendProgressHandler(currentSize, totalSize);

            }
        });
        return request;
    }

    /**
     * The field is copied once, so the null check and the send use the same Handler even if
     * releaseHandler clears it in between. The message has what 1 and carries the byte counts plus
     * the video.
     */
    final void sendProgressHandler(long curSize, long totalSize) {
        Handler handler = this.handler;
        if (handler != null) {
            Message message = new Message();
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putLong(UploadControlAdapter.CURRENT_SIZE, curSize);
            bundle.putLong(UploadControlAdapter.TOTAL_SIZE, totalSize);
            bundle.putSerializable(UploadControlActivity.UPLOAD_VIDEO, uploadingVideo);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    //获取回调中的类型
    private String getCallbackBodyType(String callbackBody) {
        // Takes the part after the first colon of the first comma-separated entry, e.g.
        // "type:video,fileid:12" gives "video".
        String[] codes = callbackBody.split(",");

        String[] type = codes[0].split(":");

        return type[1];
    }


    //获取回调中的param
    private Map<String, String> getCallBackParams(String params) {
        // Skips the first entry and turns each later "key:value" into a map entry, by replacing
        // only the first colon with '-' and splitting on '-'. For example "type:video,fileid:12"
        // gives {fileid=12}. A value containing '-' keeps only the text before it, and an entry
        // without ':' throws.
        String[] codes = params.split(",");
        Map<String, String> paramMap = new HashMap<>();
        for (int i = 1; i < codes.length; i++) {
            String str = codes[i].replaceFirst(":", "-");
            String[] temp = str.split("-");
            paramMap.put(temp[0], temp[1]);

        }
        return paramMap;
    }

    /**
     * Same local-copy pattern as sendProgressHandler. action is the message's what code, and the
     * bundle carries only the video.
     */
    final void sendHandler(int action) {
        Handler handler = this.handler;
        if (handler != null) {
            Message message = new Message();
            message.what = action;
            Bundle bundle = new Bundle();
            bundle.putSerializable(UploadControlActivity.UPLOAD_VIDEO, uploadingVideo);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Returns without notifying when no saved row shares the video's path. Any exception while
     * building or posting the notification is only logged.
     */
    final void showNotification(UploadingVideo video, Context context, boolean isSuccess) {
        if (video == null) {
            return;
        }
        long count = DaoManager.getDao(UploadingVideoDao.class).queryBuilder()
                .where(UploadingVideoDao.Properties.videoPath.eq(video.videoPath))
                .count();
        if (count == 0) {
            return;
        }
        try {
            String filter = isSuccess ? "pgc_upload_success_notification" : "pgc_upload_fail_notificaiton";
            Notification notification = UploadNotification.build(context, uploadingVideo, isSuccess, filter);
            if (notification != null) {

                // The notification id is the millisecond time minus its first four digits:
                // 1234567890123 gives 567890123. That number stays below the int limit, so
                // parseInt succeeds, and close successive notifications get different ids.
                long time = System.currentTimeMillis();
                NotificationManager manager = (NotificationManager) Application
                        .getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(
                        Integer.parseInt(String.valueOf(time).substring(4,
                                String.valueOf(time)
                                        .length())), notification);
                UploadNotification.recycleLargeIcon();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
