package com.belvilor.android.general_video.live.content;

import com.google.gson.annotations.Expose;

import unnamed.BaseContent;

public class LotteryContent extends BaseContent {

    /**
     * When the response omits this field, it stays false.
     */
    @Expose
    public boolean activityOn;
    @Expose
    public String url;

}
