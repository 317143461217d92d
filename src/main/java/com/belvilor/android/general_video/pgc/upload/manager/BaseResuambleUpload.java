/*
 * Uploads one object's local file to OSS as a resumable upload and passes progress and the result
 * to the subclass. Before resumableUploadWithRecordPathSetting runs, a subclass must set oss and
 * stsData, and setUploadObject must have given uploadPath. The SDK keeps a record of finished
 * parts in the upload directory so an interrupted file can continue. Progress goes to
 * sendProgressHandler and completion to onUploadSuccess or onUploadFail. stopUpload cancels the
 * task that is running, if there is one.
 */
package com.belvilor.android.general_video.pgc.upload.manager;

import android.os.Handler;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.live.model.UploadLiveData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 分块上传: uploads one object's local file to OSS and reports the result to the subclass.
 */
public abstract class BaseResuambleUpload<T> {
    protected OSS oss;
    protected STSData stsData;
    protected T uploadObject;
    protected String uploadPath;
    protected Handler handler;
    private OSSAsyncTask resumableTask;

    public void setUploadObject(T uploadObject) {
        this.uploadObject = uploadObject;
        // Only these two types set uploadPath here. For any other type it keeps its previous value
        // unless a subclass sets it.
        if (uploadObject instanceof UploadLiveData) {
            uploadPath = ((UploadLiveData) uploadObject).path;
        } else if (uploadObject instanceof DynamicPic) {
            uploadPath = ((DynamicPic) uploadObject).nativePic;
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void stopUpload() {
        // The task is null until the first upload starts, so calling stop earlier does nothing.
        if (resumableTask != null) {
            resumableTask.cancel();
        }
    }

    /**
     * Blocks until the upload ends, so it runs off the main thread.
     */
    public void resumableUploadWithRecordPathSetting() {
        String recordDir = FileHelper.getUploadVideoDir();
        // The record directory must exist before the request uses it to store resume state.
        new File(recordDir).mkdirs();
        // The bucket and object key both come from the STS data the server sent for this upload.
        ResumableUploadRequest request = new ResumableUploadRequest(stsData.getBucketKey(), stsData.key, uploadPath, recordDir);
        // The server's answer to the OSS callback is the result onUploadSuccess reads.
        if (StringUtil.isNotNull(stsData.callbackUrl)) {
            Map<String, String> callbackParam = new HashMap<String, String>();
            callbackParam.put("callbackUrl", stsData.callbackUrl);
            callbackParam.put("callbackBody", stsData.callbackBody);
            request.setCallbackParam(callbackParam);
        }
        request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                sendProgressHandler(currentSize, totalSize);
            }
        });
        // The task is kept so stopUpload can cancel it from another thread.
        resumableTask = oss.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
            @Override
            public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                onUploadSuccess(result);
            }

            @Override
            public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                // Either exception may be null, depending on whether the failure happened on the
                // client or came from the service. Both are logged before the subclass is told.
                if (clientException != null) {
                    LogUtil.e(clientException);
                }
                if (serviceException != null) {
                    LogUtil.e(serviceException);
                }
                onUploadFail();
            }
        });
        // The completion callbacks above may run before this call returns.
        resumableTask.waitUntilFinished();
    }

    protected abstract void sendProgressHandler(long currentSize, long totalSize);

    public abstract void sendHandler(int what);

    protected abstract void onUploadSuccess(ResumableUploadResult result);

    protected abstract void onUploadFail();
}
