/*
 * Sends one fire-and-forget POST of the common parameters to the check-and-like-tag endpoint at
 * high priority. The success, auth failure and error callbacks are all empty, so the caller gets
 * no result and the user sees no feedback. start can be called repeatedly, and each call builds
 * and starts a new request with flag 1.
 */
package com.belvilor.android.general_video.task;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;

public class CheckAndLikeTagTask {

    public void start() {
        StringRequestWrapper stringRequestWrapper = new StringRequestWrapper() {
            @Override
            protected ArrayMap<String, String> getPostParams() {
                return PostParams.getPostParams();
            }

            @Override
            protected Request.Priority setPriority() {
                return Request.Priority.HIGH;
            }

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().CHECK_AND_LIKE_TAG_URL;
            }

            @Override
            protected void onSuccess(String content) {

            }

            @Override
            protected void onAuthFailure(int flag) {

            }

            @Override
            protected void onError(int flag, VolleyError error) {

            }
        };
        stringRequestWrapper.start(1);
    }
}
