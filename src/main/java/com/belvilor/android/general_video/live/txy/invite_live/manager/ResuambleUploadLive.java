/*
 * Runs one resumable upload of an UploadLiveData item through an OSS client and reports progress
 * and outcome to a Handler. Each Message carries the item in its Bundle under
 * "action_upload_live_path". Progress goes out as what 133 with the current and total sizes. The
 * end of an upload sends 135 when the server callback was parsed, and 134 or 136 on failure.
 * Either ending then calls UploadLiveControler.getInstance().start(). uploadObject, uploadPath and
 * handler are inherited fields that the caller fills in before the upload runs.
 */
package com.belvilor.android.general_video.live.txy.invite_live.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.live.model.UploadLiveData;
import com.belvilor.android.general_video.pgc.upload.manager.BaseResuambleUpload;

import java.io.File;

/**
 * 断点上传视频类
 */
public class ResuambleUploadLive  extends BaseResuambleUpload<UploadLiveData> {


    /**
     * Stores only the OSS client and STS credentials; the upload object and handler are set
     * afterwards through setters, as UploadLiveControler does before starting the upload thread.
     */
    public ResuambleUploadLive(OSS oss, STSData stsData) {
        this.oss = oss;
        this.stsData = stsData;
    }

    @Override
    protected void sendProgressHandler(long value, long total) {
        // The field is read once into a local, so the null check and the send use the same
        // reference even if the field is changed meanwhile.
        Handler handler = this.handler;
        if(handler != null) {
            Message message = new Message();
            message.what = 133;
            Bundle bundle = new Bundle(3);
            bundle.putLong("current_size", value);
            bundle.putLong("total_size", total);
            bundle.putSerializable("action_upload_live_path", uploadObject);
            message.setData(bundle);
            handler.sendMessage(message);
        }

    }

    @Override
    public void sendHandler(int what) {
        Handler handler = this.handler;
        if(handler != null) {
            Message message = new Message();
            message.what = what;
            Bundle bundle;
            // A 135 message with a non-null object also carries it under "upload_success_url";
            // every message, this one included, carries it under "action_upload_live_path".
            if(what == 135 && uploadObject != null) {
                bundle = new Bundle(2);
                bundle.putSerializable("upload_success_url", uploadObject);
            }else {
                bundle = new Bundle(1);
            }

            bundle.putSerializable("action_upload_live_path", uploadObject);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onUploadSuccess(ResumableUploadResult result) {
        // The callback counts as success only if success is true and at least one of url, msg or
        // path is non-empty; a null parse or anything else marks the object failed.
        CallbackServerReturn serverReturn = JsonUtil.fromJson(result.getServerCallbackReturnBody(), CallbackServerReturn.class);
        if(serverReturn != null && serverReturn.success
                && (StringUtil.isNotNull(serverReturn.url) || StringUtil.isNotNull(serverReturn.msg) || StringUtil.isNotNull(serverReturn.path))) {
            // url wins over path: with url "a" and path "b", path becomes "a"; if only msg is set,
            // path keeps its earlier value.
            if(StringUtil.isNotNull(serverReturn.url)) {
                uploadObject.path = serverReturn.url;
            }else if(StringUtil.isNotNull(serverReturn.path)){
                uploadObject.path = serverReturn.path;
            }
            // These three are copied even when null, overwriting whatever the object held.
            uploadObject.bigUrl = serverReturn.bigUrl;
            uploadObject.smallUrl = serverReturn.smallUrl;
            uploadObject.msg = serverReturn.msg;
            uploadObject.success = true;
        }else {
            uploadObject.success = false;
        }
        // 135 is sent for both accepted and rejected callbacks, so receivers must read
        // uploadObject.success to tell them apart.
        sendHandler(135);
        UploadLiveControler.getInstance().start();
    }

    @Override
    protected void onUploadFail() {
        // Failure is classified in order: missing local file gives a toast and 134, no Wi-Fi gives
        // 136, anything else gives 134.
        if(!new File(uploadPath).exists()) {
            CommonUtil.showToast(WaquApplication.getInstance(), "本地文件不存在！", Toast.LENGTH_SHORT);
            sendHandler(134);
        }else if(!NetworkUtil.isWifiAvailable()) {
            sendHandler(136);
        }else {
            sendHandler(134);
        }

        // The success flag is set after the message is sent, and then the controller is asked to
        // continue.
        uploadObject.success = false;
        UploadLiveControler.getInstance().start();
    }

    /**
     * Fields mirror the keys of the JSON body returned by the server callback and are filled only
     * by JsonUtil.fromJson.
     */
    private class CallbackServerReturn{

        @Expose
        private boolean success;
        @Expose
        private String msg;
        @Expose
        private String url;
        @Expose
        private String bigUrl;
        @Expose
        private String smallUrl;
        @Expose
        private String path;
    }
}
