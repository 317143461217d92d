/*
 * Lazily creates the live room's stamp views and passes calls on to them. showStampView drives the
 * draggable stamp container, clearing any stamp already dragged before starting a new one.
 * addStamp passes a user's stamp gift to a separate gift view, and hideStampView hides the
 * container.
 */
package com.belvilor.android.general_video.live.helper;

import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.model.LiveGift;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.view.StampDragViewContainer;
import com.belvilor.android.general_video.live.txy.view.StampGiftView;

public class StampViewHelper {
    private AvLiveActivity avLiveActivity;

    private StampDragViewContainer stampDragView;

    private StampGiftView stampGiftView;

    public StampViewHelper(AvLiveActivity avLiveActivity) {
        this.avLiveActivity = avLiveActivity;
    }

    public void showStampView(LiveGift liveGift, boolean isPop) {
        if (stampDragView == null) {
            stampDragView = new StampDragViewContainer(avLiveActivity);
        }
        // A stamp still on screen from an earlier drag is hidden before the next one starts.
        if (stampDragView.isDragedStampVisible()) {
            stampDragView.hideStampView();
        }
        stampDragView.start(liveGift, isPop);
    }

    public void addStamp(ImExtUserInfo userInfo) {
        // The gift view is built once on the first addStamp call and reused for every later user.
        if (stampGiftView == null) {
            stampGiftView = new StampGiftView(avLiveActivity);
        }
        stampGiftView.showGift(userInfo);
    }

    public void hideStampView() {
        // Does nothing if showStampView was never called, because the container is created only
        // there.
        if (stampDragView != null)
            stampDragView.hideView();
    }
}
