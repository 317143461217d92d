/*
 * Requests upload credentials for an image file, describing it by name, size and an optional
 * UploadLiveData. generalUrl turns the numeric codes in liveData into query parameters. A
 * successful response is unwrapped to its inner STSData before reaching the listener; anything
 * missing counts as failure.
 */
package com.belvilor.android.general_video.live.txy.invite_live.task;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.STData;
import com.belvilor.android.general_video.live.model.UploadLiveData;

/**
 * 获取STSData任务
 */
public class UploadImgSTSDataTask extends GsonRequestWrapper<STData> {

    public interface UploadImgSTSDataListener {
        void onUploadImgSTSDataSuccess(STSData data);

        void onUploadImgSTSDataFail();
    }

    private String filename;
    private long filesize;
    /**
     * May be null, in which case only filename and filesize are sent.
     */
    private UploadLiveData liveData;

    private UploadImgSTSDataListener mListener;
    private Context mContext;

    public UploadImgSTSDataTask(Context context, String filename, long filesize, UploadLiveData liveData, UploadImgSTSDataListener listener) {
        mContext = context;
        mListener = listener;
        this.filename = filename;
        this.filesize = filesize;
        this.liveData = liveData;
    }

    @Override
    protected String generalUrl() {
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.append("filename", filename);
        // filesize is appended as a long, not converted to a string first.
        paramBuilder.append("filesize", filesize);
        if(liveData != null) {
            // The data parameter is added only when the code equals 1; any other value omits it.
            if(liveData.data == 1) {
                paramBuilder.append("data",1);
            }
            String type = "";
            // Maps type codes: 1 gives live_poster, 2 gives interest, 3 gives album. For example
            // type 2 and data 0 produce filename, filesize and type=interest.
            if(liveData.type == 1) {
                type = "live_poster";
            } else if(liveData.type == 2) {
                type = "interest";
            } else if(liveData.type == 3){
                type = "album";
            }
            // Any other type code leaves type empty, so no type parameter is sent.
            if(StringUtil.isNotNull(type)) {
                paramBuilder.append("type", type);
            }
        }
        return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().UPLOAD_LIVE_STS);
    }

    @Override
    protected void onAuthFailure(int status) {
        CommonUtil.showToast(mContext, "获取凭证失败", Toast.LENGTH_LONG);
        if(mListener != null) {
            mListener.onUploadImgSTSDataFail();
        }
    }

    @Override
    protected void onError(int status, VolleyError error) {
        CommonUtil.showToast(mContext, "获取凭证失败", Toast.LENGTH_LONG);
        if(mListener != null) {
            mListener.onUploadImgSTSDataFail();
        }
    }

    @Override
    protected void onSuccess(STData stData) {
        if((mListener != null)) {
            // Both a null wrapper and a null inner data field are reported as failure, without a
            // toast.
            if(stData != null && stData.data != null) {
                mListener.onUploadImgSTSDataSuccess(stData.data);
            } else {
                mListener.onUploadImgSTSDataFail();
            }
        }
    }
}
