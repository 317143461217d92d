/*
 * Fetches the details of one live session, identified by lsid, and can show a progress dialog
 * while the request runs. onPreExecute opens the dialog when isShowPd is set, generalUrl builds a
 * GET query from the constructor flags, and one of onSuccess, onError or onAuthFailure reports the
 * outcome to the listener and dismisses the dialog. The pd field is the only state shared between
 * the start of the request and its outcome.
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
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.dialog.MProgressDialog;

/**
 * 获取直播信息
 */
public class LiveInfoTask extends GsonRequestWrapper<LiveUserInfoContent> {

    /**
     * Receives the outcome; on failure a toast has already been shown before onGetLiveInfoFail
     * runs.
     */
    public interface LiveInfoListener {
        void onGetLiveInfoFail();

        void onGetLiveInfoSuccess(LiveUserInfoContent liveUserInfoContent);
    }

    private Context mContext;
    private String lsid;
    private LiveInfoListener mLiveInfoListener;
    private boolean isShowPd;
    /**
     * Stays null when isShowPd is false, because onPreExecute only assigns it when the dialog is
     * requested.
     */
    private ProgressDialog pd;
    private boolean needMic;
    private boolean isEnterLive;

    /**
     * needMic and isEnterLive keep their default false here, so the URL still carries
     * isEnterLive=false and omits withMic.
     */
    public LiveInfoTask(Context context, String lsid, boolean isShowPd, LiveInfoListener liveInfoListener) {
        mContext = context;
        this.lsid = lsid;
        this.isShowPd = isShowPd;
        mLiveInfoListener = liveInfoListener;
    }

    public LiveInfoTask(Context context, String lsid, boolean isShowPd, boolean needMic, LiveInfoListener liveInfoListener){
        mContext = context;
        this.lsid = lsid;
        this.isShowPd = isShowPd;
        this.needMic = needMic;
        mLiveInfoListener = liveInfoListener;
    }

    public LiveInfoTask(Context context, String lsid, boolean isShowPd, boolean needMic, boolean isEnterLive, LiveInfoListener liveInfoListener){
        mContext = context;
        this.lsid = lsid;
        this.isShowPd = isShowPd;
        this.needMic = needMic;
        this.isEnterLive = isEnterLive;
        mLiveInfoListener = liveInfoListener;
    }

    @Override
    protected void onPreExecute() {
        if (isShowPd) {
            pd = MProgressDialog.dialog(mContext, "正在获取直播信息");
        }
    }

    @Override
    protected String generalUrl() {
        // For example, lsid "x1" with needMic false and isEnterLive true gives lsid=x1,
        // isNeedNewLive=true, withTopComment=1, isEnterLive=true.
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.append("lsid", lsid);
        paramBuilder.append("isNeedNewLive", "true");
        paramBuilder.append("withTopComment", "1");
        if(needMic) {
            paramBuilder.append("withMic", "1");
        }
        // Unlike withMic, this flag is always sent, as either "true" or "false".
        paramBuilder.append("isEnterLive", String.valueOf(isEnterLive));
        return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().LIVE_INFO);
    }

    @Override
    protected void onAuthFailure(int status) {
        CommonUtil.showToast(mContext, "获取直播信息失败", Toast.LENGTH_LONG);

        if (mLiveInfoListener != null) {
            mLiveInfoListener.onGetLiveInfoFail();
        }

        // Dismisses pd whether or not onPreExecute created a dialog.
        if (mContext != null) {
            MProgressDialog.dismiss(pd);
        }
    }

    @Override
    protected void onError(int status, VolleyError error) {
        CommonUtil.showToast(mContext, "获取直播信息失败", Toast.LENGTH_LONG);

        if (mLiveInfoListener != null) {
            mLiveInfoListener.onGetLiveInfoFail();
        }

        if (mContext != null) {
            MProgressDialog.dismiss(pd);
        }
    }

    @Override
    protected void onSuccess(LiveUserInfoContent liveUserInfoContent) {
        if (mLiveInfoListener != null) {
            mLiveInfoListener.onGetLiveInfoSuccess(liveUserInfoContent);
        }

        if (mContext != null) {
            MProgressDialog.dismiss(pd);
        }
    }
}
