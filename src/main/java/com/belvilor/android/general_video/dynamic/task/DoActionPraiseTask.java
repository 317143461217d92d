/*
 * Network request that sends a praise action for one item id and type. The constructor stores the
 * inputs, getPostParams adds rid and type to the shared post map, and start fires the request only
 * while the device reports a connection. Its success, error and auth-failure callbacks are empty,
 * so callers get no outcome back.
 */
package com.belvilor.android.general_video.dynamic.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.content.ResultInfoContent;

public class DoActionPraiseTask extends GsonRequestWrapper<ResultInfoContent> {
    public static String PRAISE_TYPE_DYNAMIC = "dynamic";
    private boolean isUpvoted;
    private Context mContext;
    private String mRefer;
    private String mRid;
    private String mType;

    public DoActionPraiseTask(Context context, String rid, String type, boolean isUpvoted, String refer) {
        this.mContext = context;
        this.mRid = rid;
        this.mType = type;
        this.isUpvoted = isUpvoted;
        this.mRefer = refer;
    }

    protected String generalUrl() {
        return WaquAPI.getInstance().DYNATIC_PRAISE;
    }

    protected void onAuthFailure(int errorType) {

    }

    protected void onError(int errorType, VolleyError error) {

    }

    protected void onSuccess(ResultInfoContent result) {

    }

    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String, String> postBody = PostParams.getPostParams();
        postBody.put("rid", this.mRid);
        postBody.put("type", this.mType);
        return postBody;
    }

    /**
     * Convenience entry point that fixes the response type to ResultInfoContent.
     */
    public void start() {
        start(ResultInfoContent.class);
    }

    /**
     * When offline the call returns silently, with no toast and no callback, whereas the delete
     * task shows a network error toast.
     */
    public void start(Class<ResultInfoContent> clazz) {
        if (NetworkUtil.isConnected(this.mContext)) {
            super.start(1, clazz);
        }
    }
}
