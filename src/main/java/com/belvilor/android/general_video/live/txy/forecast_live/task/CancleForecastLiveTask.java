/*
 * Sends the request that revokes a scheduled live broadcast and reports the outcome to a
 * CancleForecastLiveListener. The caller builds it with a Context, uid, lsid and listener, then
 * starts it. The overridden hooks supply the URL and POST body and receive the outcome. All three
 * failure paths show the same toast before calling onCancleForecastLiveFail, so a listener need
 * not show its own.
 */
package com.belvilor.android.general_video.live.txy.forecast_live.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.live.content.ResultInfoContent;

import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;

public class CancleForecastLiveTask extends GsonRequestWrapper<ResultInfoContent> {

    /**
     * The context is kept for the failure toasts; the listener may be null, and every callback
     * checks it first.
     */
    private Context mContext;
    private CancleForecastLiveListener mListener;
    private String uid;
    private String lsid;

    public CancleForecastLiveTask(Context cx, String uid, String lsid, CancleForecastLiveListener listener) {
        this.mContext = cx;
        this.mListener = listener;
        this.uid = uid;
        this.lsid = lsid;
    }
    @Override
    protected String generalUrl() {
        // The endpoint is the REVOKE_LIVE field of the WaquAPI singleton.
        return WaquAPI.getInstance().REVOKE_LIVE;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String, String> bodyMap = new ArrayMap<>();
        bodyMap.put("uid", uid);
        bodyMap.put("lsid", lsid);

        // PostParams.generalPubParams runs on the completed map, so keep it after both puts.
        PostParams.generalPubParams(bodyMap);
        return bodyMap;
    }

    /**
     * An authentication failure gets the same toast and fail callback as a network error.
     */
    @Override
    protected void onAuthFailure(int tag) {
        CommonUtil.showToast(mContext, "撤销预告失败，请稍后重试", Toast.LENGTH_LONG);
        if(mListener != null){
            mListener.onCancleForecastLiveFail();
        }
    }

    @Override
    protected void onError(int tag, VolleyError error) {
        CommonUtil.showToast(mContext, "撤销预告失败，请稍后重试", Toast.LENGTH_LONG);
        if(mListener != null){
            mListener.onCancleForecastLiveFail();
        }
    }

    @Override
    protected void onSuccess(ResultInfoContent objDesc) {
        // Only a parsed body with success set counts. A null body or a false flag is handled like
        // an error: a toast, then the fail callback if there is a listener.
        if(objDesc != null && objDesc.success){
            if(mListener != null){
                mListener.onCancleSuccessLiveSuccess();
            }
        } else {
            CommonUtil.showToast(mContext, "撤销预告失败，请稍后重试", Toast.LENGTH_LONG);
            if(mListener != null){
                mListener.onCancleForecastLiveFail();
            }
        }
    }

    /**
     * Each of the three outcome hooks calls at most one of these, and only when a listener is set.
     */
    public interface CancleForecastLiveListener {
        void onCancleForecastLiveFail();
        void onCancleSuccessLiveSuccess();
    }
}
