/*
 * Asks the server, before a live starts, for LivePosterAvailableContent with a GET to LIVE_BEFORE,
 * showing a progress dialog meanwhile. onPreExecute opens the dialog. Success, auth failure and
 * error each report to BeforeLiveListener if one is set, and dismiss the dialog when a context was
 * given. The two failure paths also show a toast.
 */
package com.belvilor.android.general_video.live.txy.invite_live.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.LivePosterAvailableContent;
import com.belvilor.android.general_video.dialog.MProgressDialog;

/**
 * 直播前的任务
 * 如：获取封面图
 */
public class BeforeLiveTask extends GsonRequestWrapper<LivePosterAvailableContent>{

    private Context mContext;
    private ProgressDialog dialog;
    private BeforeLiveListener mListener;

    public BeforeLiveTask(Context mContext, BeforeLiveListener mListener) {
        this.mContext = mContext;
        this.mListener = mListener;
    }

    @Override
    protected void onPreExecute() {
        // Kept in a field so whichever end callback runs can dismiss it.
        dialog = MProgressDialog.dialog(mContext, "正在获取权限");
    }

    @Override
    protected String generalUrl(){
        // The URL carries only ParamBuilder's default parameters; this request adds none of its
        // own.
        ParamBuilder builder = new ParamBuilder();
        return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().LIVE_BEFORE);
    }

    @Override
    protected void onSuccess(LivePosterAvailableContent content){
        // Null content counts as failure; the else binds to the inner if, so neither callback runs
        // without a listener.
        if(mListener != null)
            if(content != null){
                mListener.onGetDataSuccess(content);
            }else
                mListener.onGetDataFail();
        if(mContext != null){
            MProgressDialog.dismiss(dialog);
        }
    }

    @Override
    protected void onAuthFailure(int status) {
        CommonUtil.showToast(mContext, "获取海报失败，请稍后重试", Toast.LENGTH_LONG);
        if(mListener != null) {
            mListener.onGetDataFail();
        }
        if(mContext != null){
            MProgressDialog.dismiss(dialog);
        }
    }

    @Override
    protected void onError(int status, VolleyError error) {
        // The toast tells a lost connection apart from other errors, but the listener gets
        // onGetDataFail in both cases.
        if(!NetworkUtil.isConnected(mContext)) {
            CommonUtil.showToast(mContext, "网络不可用，请检查网络设置", Toast.LENGTH_LONG);
        }else{
            CommonUtil.showToast(mContext, "获取海报失败，请稍后重试", Toast.LENGTH_LONG);
        }
        if(mListener != null) {
            mListener.onGetDataFail();
        }
        if(mContext != null){
            MProgressDialog.dismiss(dialog);
        }
    }

    /**
     * 获取数据完成回调
     */
    public interface BeforeLiveListener{
        /**
         * For each request that ends through the shown callbacks, a set listener gets exactly one
         * of these two calls.
         */
        public void onGetDataSuccess(LivePosterAvailableContent content);
        public void onGetDataFail();

    }
}
