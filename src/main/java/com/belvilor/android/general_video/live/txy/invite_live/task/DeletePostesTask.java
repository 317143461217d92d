/*
 * Deletes posters from the user's library by posting their ids, joined by commas, as "id" to
 * LIVE_DELETE_POSTERS. A progress dialog opens in onPreExecute and is cancelled and cleared in
 * each end callback. Results reach DeletePostersListener; success requires a non-null result whose
 * success flag is true.
 */
package com.belvilor.android.general_video.live.txy.invite_live.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.live.model.Poster;

import java.util.List;

/**
 * 删除用户海报库
 */
public class DeletePostesTask extends GsonRequestWrapper<ResultInfoContent>{

    private List<Poster> posters;
    private Context mContext;
    private ProgressDialog progressDialog;
    private DeletePostersListener mListener;

    public DeletePostesTask(Context mContext, List<Poster> posters,DeletePostersListener mListener) {
        this.mContext = mContext;
        this.posters = posters;
        this.mListener = mListener;
    }

    @Override
    protected void onPreExecute() {
        // The base pre-step runs before the dialog is shown.
        super.onPreExecute();
        progressDialog = MProgressDialog.dialog(mContext,"删除封面图中");
    }

    @Override
    protected String generalUrl(){
        return WaquAPI.getInstance().LIVE_DELETE_POSTERS;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String,String> params = new ArrayMap<>();
        // Ids are joined without a trailing comma: ids 3, 7 and 9 give "3,7,9", and an empty list
        // gives "". posters must be non-null.
        StringBuilder builder = new StringBuilder();
        for(int i=0; i< posters.size(); i++){
            builder.append(posters.get(i).id + (i == posters.size() -1 ? "" : ","));
        }
        params.put("id",builder.toString());

        PostParams.generalPubParams(params);
        return params;
    }


    @Override
    protected void onAuthFailure(int status) {
        if(mListener != null) {
            mListener.onDeletePostersFail();
        }

        // Setting the field to null after cancel means a later end callback skips the cancel.
        if(progressDialog != null){
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    protected void onError(int status, VolleyError error) {
        // Offline shows only the toast; the listener callback runs only in the connected branch.
        // The dialog is cancelled either way.
        if(!NetworkUtil.isConnected(mContext)) {
            CommonUtil.showToast(mContext, "网络未链接，请检查后重试", Toast.LENGTH_LONG);
        }else{
            if(mListener != null) {
                mListener.onDeletePostersFail();
            }
        }
        if(progressDialog != null){
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    protected void onSuccess(ResultInfoContent result){
        // The else binds to the inner if, so nothing is reported when no listener is set; a false
        // success flag counts as failure.
        if(mListener != null)
            if(result != null && result.success){
                mListener.onDeletePostersSuccess();
            }else
                mListener.onDeletePostersFail();

        if(progressDialog != null){
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * 删除海报图回调
     */
    public interface DeletePostersListener{
        /**
         * A set listener gets one of these two calls on success and auth failure, but on an error
         * only while connected.
         */
        public void onDeletePostersSuccess();
        public void onDeletePostersFail();

    }
}
