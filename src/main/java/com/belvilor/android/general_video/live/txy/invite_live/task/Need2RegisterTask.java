/*
 * Asks the server whether the current user must register before going live, with a blocking
 * progress dialog shown meanwhile. The request carries no parameters of its own; generalUrl only
 * sets the endpoint. onPreExecute always creates the dialog, and each of the three outcome
 * callbacks notifies the listener and then cancels it.
 */
package com.belvilor.android.general_video.live.txy.invite_live.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.live.content.ResultInfoContent;

/**
 * 判断是否需要注册直播账号
 */
public class Need2RegisterTask extends GsonRequestWrapper<ResultInfoContent> {

    public interface Need2RegisterListener {
        void onNeed2RegisterFail();

        void onNeed2RegisterSuccess(ResultInfoContent model);
    }

    private Context mContext;
    private Need2RegisterListener mListener;
    private ProgressDialog progressDialog;

    /**
     * No lsid or user id is taken; the check concerns whoever the request is sent as.
     */
    public Need2RegisterTask(Context context, Need2RegisterListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Unlike LiveInfoTask, there is no flag to skip the dialog.
        progressDialog = MProgressDialog.dialog(mContext, "正在验证主播权限");
    }

    @Override
    protected String generalUrl() {
        ParamBuilder paramBuilder = new ParamBuilder();

        return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().NEED_2_REGISTER);
    }

    @Override
    protected void onAuthFailure(int status) {
        CommonUtil.showToast(mContext, "获取直播权限失败，请稍后重试", Toast.LENGTH_LONG);
        if (mListener != null) mListener.onNeed2RegisterFail();

        // progressDialog is set to null after cancelling, so a later outcome callback on the same
        // task skips the cancel.
        if (mContext != null && progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    protected void onError(int status, VolleyError error) {
        CommonUtil.showToast(mContext, "获取直播权限失败，请稍后重试", Toast.LENGTH_LONG);
        if (mListener != null) mListener.onNeed2RegisterFail();

        if (mContext != null && progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    protected void onSuccess(ResultInfoContent result) {
        // The result reaches the listener unchecked, so it may be null and its fields decide what
        // the caller does next.
        if (mListener != null) mListener.onNeed2RegisterSuccess(result);

        if (mContext != null && progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}
