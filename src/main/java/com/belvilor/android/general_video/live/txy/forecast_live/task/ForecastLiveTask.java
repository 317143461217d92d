/*
 * Builds and handles a GET request for an anchor's live forecast information. generalUrl puts the
 * anchor uid, and the group id when there is one, into a parameter list and has WaquAPI turn it
 * into the FORECAST_LIVE_INFO URL. The result comes back through the overridden callbacks. Auth
 * failures and request errors are handled the same way: a toast, then the listener's fail
 * callback. A parsed body is passed on to the listener's success callback.
 */
package com.belvilor.android.general_video.live.txy.forecast_live.task;

import android.content.Context;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.LiveUserInfoContent;

/**
 * 获取直播预告信息
 */
public class ForecastLiveTask extends GsonRequestWrapper<LiveUserInfoContent> {
    private ForecastLiveInfoListener mListener;
    private String uid; // 查询的uid
    private String groupId; // 群id
    private Context mContext;

    public ForecastLiveTask(Context mContext, String uid, String groupId, ForecastLiveInfoListener mListener) {
        this.mContext = mContext;
        this.uid = uid;
        this.groupId = groupId;
        this.mListener = mListener;
    }
    @Override
    protected String generalUrl() {
        ParamBuilder builder = new ParamBuilder();
        builder.append("anchor", uid);
        // The groupId parameter is left out entirely unless StringUtil.isNotNull accepts it, so a
        // request with no group carries only the anchor.
        if (StringUtil.isNotNull(groupId)) {
            builder.append("groupId", groupId);
        }
        return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().FORECAST_LIVE_INFO);
    }

    @Override
    protected void onAuthFailure(int errorCode) {
        // An auth failure is reported to the user and listener exactly like a network error;
        // errorCode is not looked at.
        CommonUtil.showToast("获取直播预告失败，请稍后重试");
        if (mListener != null) {
            mListener.onGetForecastLiveFail();
        }
    }

    @Override
    protected void onError(int errorCode, VolleyError error) {
        CommonUtil.showToast("获取直播预告失败，请稍后重试");
        if (mListener != null) {
            mListener.onGetForecastLiveFail();
        }
    }

    @Override
    protected void onSuccess(LiveUserInfoContent liveUserInfoContent) {
        // A null parsed body triggers neither callback, so in that case the listener hears nothing
        // at all.
        if (mListener != null && liveUserInfoContent != null) {
            mListener.onGetForecastLiveSuccess(liveUserInfoContent);
        }
    }

    /**
     * 监听获取预告信息
     */
    public interface ForecastLiveInfoListener {
        void onGetForecastLiveSuccess(LiveUserInfoContent liveUserInfoContent);

        void onGetForecastLiveFail();
    }
}
