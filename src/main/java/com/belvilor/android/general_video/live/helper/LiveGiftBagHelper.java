/*
 * Shows the red-packet gift bag view of a live room, in its plain or grab form, using one lazily
 * built view. Both entry points show nothing to a signed-in user of level 2 or higher. With no
 * current user, the view is still shown.
 */
package com.belvilor.android.general_video.live.helper;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.live.content.GrabRedPackContent;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.view.LiveGiftBagView;

public class LiveGiftBagHelper {

    private AvLiveActivity mAvLiveActivity;
    private LiveGiftBagView mLiveGiftBagView;

    public LiveGiftBagHelper(AvLiveActivity activity) {
        mAvLiveActivity = activity;
    }

    /**
     * Both show methods call this first, so the view exists before use and is built at most once.
     */
    private void initLiveRedPackGiftView() {
        if (mLiveGiftBagView == null) {
            mLiveGiftBagView = new LiveGiftBagView(mAvLiveActivity);
        }
    }

    public void showLiveRedPackView() {
        UserInfo user = Session.getInstance().getCurUserInfo();
        if (user != null && user.level >= 2) {
            return;
        }
        initLiveRedPackGiftView();
        mLiveGiftBagView.showView();
    }

    public void showGrabRedPackView(GrabRedPackContent response) {
        UserInfo user = Session.getInstance().getCurUserInfo();
        if (user != null && user.level >= 2) {
            return;
        }
        initLiveRedPackGiftView();
        mLiveGiftBagView.showGrabGiftView(response);
    }
}
