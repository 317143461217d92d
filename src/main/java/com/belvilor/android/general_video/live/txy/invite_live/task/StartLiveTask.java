/*
 * Starts recording a live session by POSTing its identifiers taken from a Live model.
 * getPostParams reads lsid and chatroomId from the live object at request time, so live must be
 * non-null by then. Failures show a toast, log the status through LogUtil and call
 * onStartLiveFail; a response is forwarded as-is.
 */
package com.belvilor.android.general_video.live.txy.invite_live.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.LiveUserInfoContent;

/**
 * 开始直播
 */
public class StartLiveTask extends GsonRequestWrapper<LiveUserInfoContent> {

    public interface StartLiveListener {
        void onStartLiveFail();

        void onStartLiveSuccess(LiveUserInfoContent liveUserInfoContent);
    }

    private Context mContext;
    /**
     * Read only in getPostParams; the task never changes it.
     */
    private Live live;
    private StartLiveListener mListener;
    /**
     * Sent unchanged as the "source" post field.
     */
    private String source;

    public StartLiveTask(Context context, Live live, String source, StartLiveListener startLiveListener) {
        this.live = live;
        mContext = context;
        this.source = source;
        mListener = startLiveListener;
    }

    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().START_LIVE;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String, String> postParams = new ArrayMap<String, String>();
        postParams.put("lsid", live.lsid);
        postParams.put("chatRoomId", live.chatroomId);
        // Always "true"; no constructor argument can change it.
        postParams.put("isRecord", "true");
        postParams.put("source", source);
        PostParams.generalPubParams(postParams);
        return postParams;
    }

    @Override
    protected void onAuthFailure(int status) {
        CommonUtil.showToast(mContext, "出错了，请稍后尝试", Toast.LENGTH_LONG);
        LogUtil.d("------onAuthFailure------ " + status);
        if (mListener != null) {
            mListener.onStartLiveFail();
        }
    }

    @Override
    protected void onError(int status, VolleyError volleyError) {
        CommonUtil.showToast(mContext, "出错了，请稍后尝试", Toast.LENGTH_LONG);
        LogUtil.d("------onError------ " + status);
        if (mListener != null) {
            mListener.onStartLiveFail();
        }
    }

    /**
     * The content is passed on without a null or success check, unlike RevokeLiveTask, so the
     * listener must handle both.
     */
    @Override
    protected void onSuccess(LiveUserInfoContent liveUserInfoContent) {
        if (mListener != null) {
            mListener.onStartLiveSuccess(liveUserInfoContent);
        }
    }
}
