/*
 * Web view that only supplies the AbsLiveWebView constructors and the fixed refer value
 * "live_anchor_task" returned by getRefer.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * webView
 */
public class LiveAnchorTaskView extends AbsLiveWebView{

    public LiveAnchorTaskView(Context context, String urlType) {
        super(context, urlType);
    }

    public LiveAnchorTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveAnchorTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getRefer() {
        return "live_anchor_task";
    }
}
