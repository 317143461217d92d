/*
 * Publishes one picture item built from a DynamicPic. getPostParams turns its fields into a form
 * map, generalUrl names the upload endpoint, and the callbacks route the server answer to the
 * listener. Transport and auth errors map to onFail, a response with success false maps to
 * onFailDelete, and a successful one maps to onSuccess.
 */
package com.belvilor.android.general_video.dynamic.task;

import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.content.ResultInfoContent;

public class UploadDynamicTask extends GsonRequestWrapper<ResultInfoContent> {
    private DynamicPic mDynamicPic;
    private UploadDynamicListener mUploadDynamicListener;

    /**
     * onFail carries no response, while onFailDelete receives the server result that reported the
     * failure.
     */
    public interface UploadDynamicListener {
        void onFail();

        void onFailDelete(ResultInfoContent resultInfoContent);

        void onSuccess(ResultInfoContent resultInfoContent);
    }

    public UploadDynamicTask(DynamicPic dynamicPic, UploadDynamicListener listener) {
        this.mDynamicPic = dynamicPic;
        this.mUploadDynamicListener = listener;
    }

    protected ArrayMap<String, String> getPostParams() {
        // The map starts empty, and the shared public parameters are merged in only after all the
        // item fields are written.
        ArrayMap<String, String> postBody = new ArrayMap<>();
        LogUtil.d("上传动态  参数  " + JsonUtil.toJson(this.mDynamicPic.picUrls));
        // picUrls is sent as a single JSON string, width, height and ratio are converted with
        // String.valueOf, and the item's did is sent under the key trid.
        postBody.put("picUrls", JsonUtil.toJson(this.mDynamicPic.picUrls));
        postBody.put("width", String.valueOf(this.mDynamicPic.width));
        postBody.put("height", String.valueOf(this.mDynamicPic.height));
        postBody.put("trid", this.mDynamicPic.did);
        postBody.put("desc", this.mDynamicPic.desc);
        postBody.put("ratio", String.valueOf(this.mDynamicPic.ratio));
        PostParams.generalPubParams(postBody);
        return postBody;
    }

    protected String generalUrl() {
        return WaquAPI.getInstance().UPLOAD_DYNAMIC;
    }

    protected void onAuthFailure(int errorType) {
        if (this.mUploadDynamicListener != null) {
            this.mUploadDynamicListener.onFail();
        }
    }

    protected void onError(int errorType, VolleyError error) {
        if (this.mUploadDynamicListener != null) {
            this.mUploadDynamicListener.onFail();
        }
    }

    /**
     * Nothing happens when no listener is set.
     */
    protected void onSuccess(ResultInfoContent result) {
        if (this.mUploadDynamicListener != null) {
            if (result.success) {
                this.mUploadDynamicListener.onSuccess(result);
            } else {
                this.mUploadDynamicListener.onFailDelete(result);
            }
        }
    }
}
