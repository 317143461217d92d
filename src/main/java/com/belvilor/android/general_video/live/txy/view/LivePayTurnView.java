/*
 * Uses AbsLiveWebView as it is, except that getRefer returns the fixed string "live_pay_turn".
 * Each constructor only passes its arguments to the parent.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;

public class LivePayTurnView extends AbsLiveWebView {

    public LivePayTurnView(Context context, String urlType) {
        super(context, urlType);
    }

    public LivePayTurnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LivePayTurnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getRefer() {
        return "live_pay_turn";
    }
}
