/*
 * Fetches upload credentials for one file and reports the outcome to the listener as a success or
 * a fail call. generalUrl sends filename and filesize as query parameters. Error and auth failure
 * show a toast and then call fail. onSuccess shows no toast and calls fail only when the body or
 * its data is missing.
 */
package com.belvilor.android.general_video.dynamic.task;

import android.content.Context;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.STData;

public class UploadDynamicSTSDataTask extends GsonRequestWrapper<STData> {
    private Context mContext;
    private String mFilename;
    private long mFilesize;
    private UploadDynamicSTSDataListener mListener;

    /**
     * Callback pair: each finished request triggers at most one of them, and none when the
     * listener is null.
     */
    public interface UploadDynamicSTSDataListener {
        void onUploadDynamicSTSDataFail();

        void onUploadDynamicSTSDataSuccess(STSData sTSData);
    }

    public UploadDynamicSTSDataTask(Context context, String filename, long filesize, UploadDynamicSTSDataListener listerner) {
        this.mContext = context;
        this.mFilename = filename;
        this.mFilesize = filesize;
        this.mListener = listerner;
    }

    protected String generalUrl() {
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.append("filename", this.mFilename);
        paramBuilder.append("filesize", this.mFilesize);
        return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().UPLOAD_LIVE_STS);
    }

    protected void onAuthFailure(int errorType) {
        CommonUtil.showToast(this.mContext, "获取凭证失败", 0);
        if (this.mListener != null) {
            this.mListener.onUploadDynamicSTSDataFail();
        }
    }

    protected void onError(int errorType, VolleyError error) {
        CommonUtil.showToast(this.mContext, "获取凭证失败", 0);
        if (this.mListener != null) {
            this.mListener.onUploadDynamicSTSDataFail();
        }
    }

    protected void onSuccess(STData info) {
        // Without a listener the result is dropped, and no toast is shown on this path.
        if (this.mListener == null) {
            return;
        }
        // A parsed response with a null data field is treated as a failure, so the success
        // callback always receives a non-null STSData.
        if (info == null || info.data == null) {
            this.mListener.onUploadDynamicSTSDataFail();
        } else {
            this.mListener.onUploadDynamicSTSDataSuccess(info.data);
        }
    }
}
