/*
 * Connects the horizontal related-videos strip inside a container view to playback. Tapping an
 * item stops the current player, plays the chosen video through PlayActivity and hides the action
 * bar. show and hide toggle the action bar while keeping the lock label hidden in both cases.
 */
package com.belvilor.android.general_video.player;

import android.app.Activity;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.extendviews.HorizontalPlayTopicView;
import com.belvilor.android.general_video.ui.extendviews.LinearListView;

public class HorizontalRelateVideosController implements LinearListView.OnItemClickListener {

    private Activity mActivity;

    private HorizontalPlayTopicView mTopicView;
    private LinearListView mRelationVideosLv;
    private HorizontalRelateVideosAdapter mAdapter;

    private HorizontalScrollView mRelationHSV;

    private View mContainerView;

    private Video mCurVideo;

    /**
     * Looks up the topic view, list and scroll view once from the container; the activity must be
     * a PlayActivity, since click handling casts it.
     */
    public HorizontalRelateVideosController(Activity activity, View containerView) {
        this.mActivity = activity;

        this.mContainerView = containerView;

        mTopicView = (HorizontalPlayTopicView) containerView.findViewById(R.id.play_topic_view);

        mRelationVideosLv = (LinearListView) containerView.findViewById(R.id.ll_relation_videos);
        mRelationHSV = (HorizontalScrollView) containerView.findViewById(R.id.hsv_relation_videos);
        // Item spacing comes from the global padding dimension, truncated to whole pixels.
        mRelationVideosLv.setSpacing((int) activity.getResources().getDimension(
                R.dimen.global_padding));
        mRelationVideosLv.setOnItemClickListener(this);
    }

    public void show(Video video) {
        mContainerView.findViewById(R.id.tv_video_lock).setVisibility(View.GONE);
        mContainerView.findViewById(R.id.rl_fragment_actionbar).setVisibility(View.VISIBLE);
    }

    public void hide() {
        mContainerView.findViewById(R.id.tv_video_lock).setVisibility(View.GONE);
        mContainerView.findViewById(R.id.rl_fragment_actionbar).setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View viewGroup, final View v, final int position) {
        try {
            ((PlayActivity)mActivity).mWrapPlayer.getPlayer().stopPlayVideo(false);

            if (mAdapter == null || mAdapter.getCount() == 0) {
                return;
            }

            ((PlayActivity)mActivity).playVideos(mAdapter.getList().get(position), position, ((PlayActivity)mActivity).getRefer());
            hide();
            Analytics.getInstance().onPageEnd("pplayb");

        } catch (Exception e) {
            // Any failure in the cast or in the playback calls is logged rather than thrown back
            // into click dispatch.
            LogUtil.e(e);
        }

    }
}
