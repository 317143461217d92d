/*
 * Server reply flag for whether an activity is on, with its url.
 */
package com.belvilor.android.general_video.live.content;

import com.google.gson.annotations.Expose;

import com.belvilor.android.framework.lib.data.DataContent;

public class LotteryContent extends DataContent {

    @Expose
    public boolean activityOn;
    @Expose
    public String url;

}
