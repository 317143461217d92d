/*
 * Withdraws an announced live session by POSTing its lsid. generalUrl returns the bare endpoint
 * and getPostParams supplies the body, with the shared public parameters added by PostParams. A
 * toast is shown only for transport or auth failures; a response that arrives but reports failure
 * goes quietly to onRevokeLiveFail.
 */
package com.belvilor.android.general_video.live.txy.invite_live.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.content.ResultInfoContent;

/**
 * 撤销预告
 */
public class RevokeLiveTask extends GsonRequestWrapper<ResultInfoContent> {

    /**
     * onRevokeLiveSuccess carries no data, since only the success flag of the result is checked.
     */
    public interface RevokeLiveListener {
        void onRevokeLiveFail();

        void onRevokeLiveSuccess();
    }

    private Context mContext;
    private String lsid;
    private RevokeLiveListener mListener;

    public RevokeLiveTask(Context context, String lsid, RevokeLiveListener revokeLiveListener) {
        mContext = context;
        this.lsid = lsid;
        mListener = revokeLiveListener;
    }

    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().REVOKE_LIVE;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String, String> postParams = new ArrayMap<>();
        postParams.put("lsid", lsid);
        PostParams.generalPubParams(postParams);
        return postParams;
    }

    @Override
    protected void onAuthFailure(int status) {
        CommonUtil.showToast(mContext, "撤销预告失败， 请稍后重试", Toast.LENGTH_LONG);
        if (mListener != null) {
            mListener.onRevokeLiveFail();
        }
    }

    @Override
    protected void onError(int status, VolleyError error) {
        CommonUtil.showToast(mContext, "撤销预告失败， 请稍后重试", Toast.LENGTH_LONG);
        if (mListener != null) {
            mListener.onRevokeLiveFail();
        }
    }

    @Override
    protected void onSuccess(ResultInfoContent result) {
        if(mListener != null) {
            // Both a null body and success false count as failure, and neither shows a toast.
            if(result != null && result.success) {
                mListener.onRevokeLiveSuccess();
            } else {
                mListener.onRevokeLiveFail();
            }
        }
    }
}
