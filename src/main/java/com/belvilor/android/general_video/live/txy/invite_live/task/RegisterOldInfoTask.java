/*
 * Fetches the current user's stored live account information without any UI. No context is kept,
 * so no toast or dialog is shown; both transport and auth failures simply call getOldInfoFail.
 * onSuccess also routes an empty body to the failure callback.
 */
package com.belvilor.android.general_video.live.txy.invite_live.task;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.RegisterOldInfoContent;

/**
 * 获取直播账户信息
 */
public class RegisterOldInfoTask extends GsonRequestWrapper<RegisterOldInfoContent> {

    /**
     * getOldInfoSuccess only ever receives a non-null content object.
     */
    public interface RegisterOldInfoListener {
        void getOldInfoFail();

        void getOldInfoSuccess(RegisterOldInfoContent registerOldInfoContent);
    }

    private RegisterOldInfoListener mListener;

    public RegisterOldInfoTask(RegisterOldInfoListener listener) {
        mListener = listener;
    }

    @Override
    protected String generalUrl() {
        // The builder stays empty, so the request sends no extra parameters.
        ParamBuilder builder = new ParamBuilder();
        return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance()
                .LIVE_REGISTER_OLD_INFO);
    }

    /**
     * Handled the same as onError; the status code is not passed on.
     */
    @Override
    protected void onAuthFailure(int status) {

        if (mListener != null) {
            mListener.getOldInfoFail();
        }
    }

    @Override
    protected void onError(int status, VolleyError volleyError) {
        if (mListener != null) {
            mListener.getOldInfoFail();
        }
    }

    @Override
    protected void onSuccess(RegisterOldInfoContent registerOldInfoContent) {
        if (mListener != null) {
            // A null body is reported to the listener through getOldInfoFail.
            if (registerOldInfoContent != null) {
                mListener.getOldInfoSuccess(registerOldInfoContent);
            } else {
                mListener.getOldInfoFail();
            }
        }
    }
}
