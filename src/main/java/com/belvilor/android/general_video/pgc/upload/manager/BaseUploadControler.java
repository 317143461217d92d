package com.belvilor.android.general_video.pgc.upload.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.belvilor.android.framework.store.model.STSData;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives a queue of uploads one at a time: startUpload takes the next object, asks for its STS
 * data and hands it to a BaseResuambleUpload.
 */
public abstract class BaseUploadControler<T> {
    protected Handler handler;
    protected List<T> list = new ArrayList<T>();
    protected T uploadObject;
    protected BaseResuambleUpload<T> resuambleUpload;

    public void setHandler(Handler handler) {
        this.handler = handler;
        if (resuambleUpload != null) {
            resuambleUpload.setHandler(handler);
        }
    }

    public void addContent(T content) {
        list.add(content);
    }

    /**
     * Upload callbacks come on the SDK's threads; the next upload starts on the main thread.
     */
    public void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                startUpload();
            }
        });
    }

    public void stop() {
        if (resuambleUpload != null) {
            resuambleUpload.stopUpload();
        }
    }

    protected OSS getOssClient(Context context, STSData stsData) {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(10 * 1000);
        conf.setMaxErrorRetry(1);
        conf.setSocketTimeout(10 * 1000);
        return new OSSClient(context, "https://" + stsData.getHost(), new STSGetter(stsData), conf);
    }

    public abstract void startUpload();

    public abstract void sendHandler(int what, T object);

    public abstract void startResuambleUpload(STSData stsData);
}
