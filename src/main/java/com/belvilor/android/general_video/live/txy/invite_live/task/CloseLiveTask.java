/*
 * Ends a live session by posting to CLOSE_LIVE with the session's lsid, plus its first wid and the
 * vids string when present. The listener hears onCloseLivePre before the request, then exactly one
 * of success or fail. A progress dialog appears only when isShowDialog is true. After a
 * successful, non-null result, the stored "live_lsid" preference for the current user is cleared.
 */
package com.belvilor.android.general_video.live.txy.invite_live.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.dialog.MProgressDialog;

/**
 * 结束直播
 */
public class CloseLiveTask extends GsonRequestWrapper<LiveUserInfoContent>{

    private Context mContext;
    private boolean isShowDialog;
    private CloseLiveListener mListener;
    private Live live;
    /**
     * Sent unchanged; the caller decides its format.
     */
    private String vids;
    private ProgressDialog progressDialog;

    public CloseLiveTask(Context mContext, Live live, String vids, boolean isShowDialog, CloseLiveListener mListener) {
        this.live = live;
        this.mListener = mListener;
        this.vids = vids;
        this.isShowDialog = isShowDialog;
        this.mContext = mContext;
    }


    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().CLOSE_LIVE;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String,String> params = new ArrayMap<>();
        // lsid is put without a check, so live must be non-null here.
        params.put("lsid", live.lsid);
        // Only the first wid is sent, and only when the list is non-empty and that element is
        // non-empty.
        if(!CommonUtil.isEmpty(live.wids) && StringUtil.isNotNull(live.wids.get(0))){
            params.put("wid", live.wids.get(0));
        }

        if(StringUtil.isNotNull(vids)){
            params.put("vids", vids);
        }
        // Adds the app-wide common parameters to the same map after the task's own.
        PostParams.generalPubParams(params);
        return params;
    }

    @Override
    protected void onPreExecute() {
        if(mListener != null) {
            mListener.onCloseLivePre();
        }
        // Without the dialog flag progressDialog stays null, which is why every end callback
        // checks it before dismissing.
        if(isShowDialog) {
            progressDialog = MProgressDialog.dialog(mContext, "结束直播..");
        }
    }

    @Override
    protected void onAuthFailure(int status) {
        if(mListener != null) {
            mListener.onCloseLiveFail();
        }
        if(mContext != null){
            if(progressDialog != null)
                MProgressDialog.dismiss(progressDialog);
        }
    }

    @Override
    protected void onError(int status, VolleyError error) {
        if(mListener != null) {
            mListener.onCloseLiveFail();
        }
        if(mContext != null){
            if(progressDialog != null)
                MProgressDialog.dismiss(progressDialog);
        }
    }

    @Override
    protected void onSuccess(LiveUserInfoContent result){
        // A null result is reported as failure; the else binds to the inner if, so no callback
        // runs without a listener.
        if(mListener != null)
            if(result != null){
                mListener.onCloseLiveSuccess(result);
                // The lsid preference is cleared after the success callback and only inside the
                // listener check. If the user lookup throws, the preference is left as is.
                try {
                    UserInfo userInfo = Session.getInstance().getUserInfo();
                    if(userInfo != null){
                        PrefsUtil.setLiveLsid(userInfo,"live_lsid","");
                    }
                } catch (IllegalUserException e) {
                    e.printStackTrace();
                }
            }else
                mListener.onCloseLiveFail();

        if(mContext != null){
            if(progressDialog != null)
                MProgressDialog.dismiss(progressDialog);
        }
    }

    /**
     * Pre is called before the request; exactly one of success or fail follows for a set listener.
     */
    public interface CloseLiveListener{
        void onCloseLivePre();
        void onCloseLiveSuccess(LiveUserInfoContent content);
        void onCloseLiveFail();
    }
}
