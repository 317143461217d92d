/*
 * Manages the expression board of a live room and the face emojis shown on the seat view. The
 * board is built on its first show and kept. The seat view must be passed in through
 * setSeatMemberView before any emoji can appear.
 */
package com.belvilor.android.general_video.live.helper;

import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.view.LiveFaceBoardView;
import com.belvilor.android.general_video.live.txy.view.OnLineSeatMemberView;

public class LiveFaceHelper {
    private AvLiveActivity mAvLiveActivity;
    private OnLineSeatMemberView mSeatMemberView;
    private LiveFaceBoardView mFaceBoardView;

    public LiveFaceHelper(AvLiveActivity activity) {
        mAvLiveActivity = activity;
    }

    public void setSeatMemberView(OnLineSeatMemberView seatMemberView) {
        mSeatMemberView = seatMemberView;
    }

    public void showFaceBoardView(String sitType) {
        if (mFaceBoardView == null) {
            // The board takes the activity's refer value once, at creation, and later calls reuse
            // it.
            mFaceBoardView = new LiveFaceBoardView(mAvLiveActivity, mAvLiveActivity.getRefer());
            mFaceBoardView.setOnEmptyClick(new OnEmptyClickListener());
        }
        // A page-start event is logged on every show, with the current time as its rseq value.
        Analytics.getInstance().onPageStart("refer:expre",
                "source:" + mAvLiveActivity.getRefer(), "rseq:" + System.currentTimeMillis());
        mFaceBoardView.setSitType(sitType);
        mFaceBoardView.showView();
    }

    public void showFaceEmojView(String emojName,String rseq,int id){
        // Nothing is shown for an empty name, the offmic name, an empty rseq, or before the seat
        // view is set.
        if (!StringUtil.isNull(emojName) && !"offmic".equals(emojName)
                && !StringUtil.isNull(rseq) && mSeatMemberView != null) {
            mSeatMemberView.showFaceEmojView(emojName,rseq,id);
        }
    }

    public void hideFaceBoardView() {
        if (mFaceBoardView != null) {
            mFaceBoardView.hideView();
        }
    }

    private class OnEmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Hides the board only when the clicked view is the board itself.
            if (v == mFaceBoardView) {
                hideFaceBoardView();
            }
        }
    }
}
