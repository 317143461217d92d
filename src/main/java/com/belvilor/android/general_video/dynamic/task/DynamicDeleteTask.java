/*
 * Deletes one item by its trId. generalUrl puts trid into the query, onPreExecute can show a
 * progress dialog, and the result callbacks dismiss that dialog and toast the outcome. On success
 * they also remove the row at the given position from the adapter and notify the listener. The
 * dialog field is set only in onPreExecute, so each callback checks it before hiding.
 */
package com.belvilor.android.general_video.dynamic.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.general_video.dynamic.model.DynamicInfo;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;

public class DynamicDeleteTask extends GsonRequestWrapper<ResultInfoContent> {
    private AbsCardAdapter mAdapter;
    private Context mContext;
    private DynamicInfo mDynamicInfo;
    private DynamicActionListener mListener;
    private ProgressDialog mDialog;
    private int mPosition;
    private String mRefer;
    private boolean mShowLoding;

    public DynamicDeleteTask(Context context, DynamicInfo dynamicInfo, int position, String refer, boolean showLoding, AbsCardAdapter adapter, DynamicActionListener listener) {
        this.mContext = context;
        this.mDynamicInfo = dynamicInfo;
        this.mPosition = position;
        this.mRefer = refer;
        this.mShowLoding = showLoding;
        this.mAdapter = adapter;
        this.mListener = listener;
    }

    protected String generalUrl() {
        ParamBuilder paramBuilder = new ParamBuilder();
        // With a null DynamicInfo, no trid parameter is appended.
        if (this.mDynamicInfo != null) {
            paramBuilder.append("trid", this.mDynamicInfo.trId);
        }
        return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().DYNATIC_DELETE_URL);
    }

    protected void onAuthFailure(int errorType) {
        CommonUtil.showToast("动态删除失败,请稍后重试");
        if (this.mDialog != null) {
            hideDialog();
        }
    }

    protected void onError(int errorType, VolleyError error) {
        CommonUtil.showToast("动态删除失败,请稍后重试");
        if (this.mDialog != null) {
            hideDialog();
        }
    }

    protected void onSuccess(ResultInfoContent result) {
        if (this.mDialog != null) {
            hideDialog();
        }
        // A response that is null or has success false counts as a failure. It shows the same
        // toast as the network and auth errors, and neither the adapter nor the listener is
        // touched.
        if (result == null || !result.success) {
            CommonUtil.showToast("动态删除失败,请稍后重试");
            return;
        }
        CommonUtil.showToast("动态删除成功");
        // The stored position must still fall inside the list. If rows were removed after the task
        // was built, for example position 5 with a list now of size 5, the removal is skipped but
        // the listener still fires.
        if (!(this.mAdapter == null || this.mPosition >= this.mAdapter.getList().size())) {
            this.mAdapter.getList().remove(this.mPosition);
            this.mAdapter.notifyDataSetChanged();
        }
        if (this.mListener != null) {
            this.mListener.dynamicDeleteSuccess(this.mDynamicInfo.trId);
        }
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (this.mShowLoding) {
            this.mDialog = MProgressDialog.dialog(this.mContext, "正在删除动态，请稍后。。。");
        }
    }

    /**
     * Offline, the request is never sent and a network-error toast from resources is shown
     * instead, with no listener call.
     */
    public void start(Class<ResultInfoContent> clazz) {
        if (NetworkUtil.isConnected(this.mContext)) {
            super.start(clazz);
        } else {
            CommonUtil.showToast(this.mContext, R.string.net_error, 0);
        }
    }

    private void hideDialog() {
        if (this.mDialog != null) {
            this.mDialog.dismiss();
        }
    }
}
