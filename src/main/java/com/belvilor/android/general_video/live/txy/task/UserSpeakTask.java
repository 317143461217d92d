/*
 * Reports to the server whether the user on a mic seat is speaking, as a single fire-and-forget
 * request. recordSpeaking sends nothing when the device has no network connection. Every response,
 * error or auth failure is ignored, so callers get no result back.
 */
package com.belvilor.android.general_video.live.txy.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.OnLineMicContent;

public class UserSpeakTask {
    private String lsid;
    private String sitType;
    /**
     * Sent as speaking=1 when true and speaking=0 when false.
     */
    private boolean speaking;

    public UserSpeakTask(String lisd, String sitType, boolean speaking) {
        this.lsid = lisd;
        this.sitType = sitType;
        this.speaking = speaking;
    }

    public void recordSpeaking() {
        Context context = WaquApplication.getInstance();
        // The connectivity check uses the application instance as context, so the task needs no
        // activity.
        if (NetworkUtil.isConnected(context)) {
            new GsonRequestWrapper<OnLineMicContent>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String generalUrl() {
                    return WaquAPI.getInstance().SET_MIC_SPEAKING_URL;
                }

                @Override
                protected ArrayMap<String, String> getPostParams() {
                    ArrayMap<String, String> params = new ArrayMap<String, String>();
                    params.put("lsid", StringUtil.isNull(lsid) ? "" : lsid);
                    params.put("sitType", sitType);
                    // For example, true becomes 1 through speaking ? 1 : 0 and is then sent as the
                    // string "1"; a null lsid above is sent as an empty string.
                    params.put("speaking", String.valueOf(speaking ? 1 : 0));
                    PostParams.generalPubParams(params);
                    return params;
                }

                @Override
                protected boolean needRetry() {
                    // One attempt with a 20 second timeout, so a lost update is never resent.
                    return false;
                }

                @Override
                protected int getTimeOutMs() {
                    return 20 * 1000;
                }

                // The empty handlers make the call fire-and-forget. The response is parsed as
                // OnLineMicContent but never read.
                @Override
                protected void onError(int statusCode, VolleyError error) {
                }

                @Override
                protected void onSuccess(OnLineMicContent result) {
                }

                @Override
                protected void onAuthFailure(int statusCode) {

                }
            }.start(1, OnLineMicContent.class);
        }
    }

}
