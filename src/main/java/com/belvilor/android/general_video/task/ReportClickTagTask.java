/*
 * Reports a clicked tag to REPORT_CLICK_TAG_URL as a POST request, combining the common parameters
 * from PostParams with a tag entry. The reply is parsed as ResultInfoContent, and no handling of
 * it is defined here.
 */
package com.belvilor.android.general_video.task;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.belvilor.android.general_video.components.SimpleGsonRequestWrapper;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.content.ResultInfoContent;

public class ReportClickTagTask {

    public void start(final String tag) {
        new SimpleGsonRequestWrapper<ResultInfoContent>() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().REPORT_CLICK_TAG_URL;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams();
                // Added to the map PostParams returned, so a common key with the same name would
                // be replaced.
                params.put("tag", tag);
                return params;
            }
        }.start(Request.Method.POST, ResultInfoContent.class);
    }
}
