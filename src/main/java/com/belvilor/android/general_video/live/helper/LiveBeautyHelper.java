/*
 * Shows the beauty-switching view for a live activity, creating the view on first use and reusing
 * it after that.
 */
package com.belvilor.android.general_video.live.helper;

import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.view.LiveSwitchBeautyView;

public class LiveBeautyHelper {

    private AvLiveActivity mAvLiveActivity;
    private LiveSwitchBeautyView mBeautyView;

    public LiveBeautyHelper(AvLiveActivity activity) {
        mAvLiveActivity = activity;
    }

    /**
     * showBeautyView goes through here, so the view is built at most once per helper.
     */
    private void checkBeautyView(){
        if (mBeautyView == null) {
            mBeautyView = new LiveSwitchBeautyView(mAvLiveActivity);
        }
    }

    public void showBeautyView(){
        checkBeautyView();
        mBeautyView.showView();
    }
}
