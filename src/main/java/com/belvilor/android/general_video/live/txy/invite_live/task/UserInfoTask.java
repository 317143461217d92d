/*
 * Loads live profile information for a user, optionally naming the anchor by uid. generalUrl adds
 * the anchor parameter only when uid passes StringUtil.isNotNull; otherwise the request carries no
 * parameters. onSuccess passes the content on only when it is non-null with its success flag set,
 * and every other outcome calls getUserInfoFail.
 */
package com.belvilor.android.general_video.live.txy.invite_live.task;

import android.content.Context;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.LiveUserInfoContent;

/**
 * 获取直播用户信息
 */
public class UserInfoTask extends GsonRequestWrapper<LiveUserInfoContent> {

    public interface LiveUserInfoListener {
        void getUserInfoSuccess(LiveUserInfoContent liveUserInfoContent);

        void getUserInfoFail();
    }

    /**
     * Stored but never read; the toasts use the showToast overload that takes only a message.
     */
    private Context mContext;
    private LiveUserInfoListener mListener;
    private String uid;

    public UserInfoTask(Context context, String uid, LiveUserInfoListener listener) {
        mContext = context;
        this.uid = uid;
        mListener = listener;
    }

    @Override
    protected String generalUrl() {
        ParamBuilder builder = new ParamBuilder();
        // Skipping a blank uid means the server receives no anchor rather than an empty one.
        if (StringUtil.isNotNull(uid)) {
            builder.append("anchor", uid);
        }
        return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().LIVE_USER_INFO);
    }

    @Override
    protected void onAuthFailure(int status) {
        CommonUtil.showToast("获取用户信息失败");
        if (mListener != null) {
            mListener.getUserInfoFail();
        }
    }

    @Override
    protected void onError(int status, VolleyError volleyError) {
        CommonUtil.showToast("获取用户信息失败");
        if (mListener != null) {
            mListener.getUserInfoFail();
        }
    }

    @Override
    protected void onSuccess(LiveUserInfoContent liveUserInfoContent) {
        // A response with success false is treated like a transport error, though without the
        // toast.
        if (liveUserInfoContent != null && liveUserInfoContent.success) {
            if (mListener != null) {
                mListener.getUserInfoSuccess(liveUserInfoContent);
            }
        } else {
            if (mListener != null) {
                mListener.getUserInfoFail();
            }
        }
    }
}
