/*
 * Fills the rows of a topic page's big video list. Each video row gets its picture, HTML title,
 * duration and a line with play count and date, hides the topic and offline markers, and wires
 * taps to the list's inline player or to the activity's play. Topic strip rows get the current
 * topic, the topic list and the page refer with "_re" appended. The click handlers cast mContext
 * to TopicVideosActivity and mView to AutoPlayListView, so the adapter must have both of those,
 * with setAbsView called before any tap. Each bound video row also logs a view event carrying the
 * topic's cid.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.ui.TopicVideosActivity;
import com.belvilor.android.general_video.ui.extendviews.AutoPlayListView;
import com.belvilor.android.general_video.utils.DateHelper;

import java.util.ArrayList;

/**
 * 话题页的视频大图列表: rows of the topic's videos played in place, and strips of other topics.
 * The context must be the TopicVideosActivity and the list view an AutoPlayListView.
 */
public class TopicVideoListBigModelAdapter extends VideoListBigModelAdapter<Object> {

    /**
     * May be null; the view event then carries an empty cid.
     */
    private Topic mTopic;

    public TopicVideoListBigModelAdapter(Context context, String refer, Topic topic) {
        super(context, refer);
        mTopic = topic;
    }

    @Override
    public void setViewInfo(final int index, CustomViewHolder holder, View view, final Video video) {
        ImageUtil.loadVideoImg(video, holder.mCtrlAttr.mVideoImage);
        // Titles may contain HTML markup, which Html.fromHtml renders as styled text.
        holder.mCtrlAttr.mVideoDesc.setText(Html.fromHtml(video.title));
        holder.mCtrlAttr.mDurationTv.setText(StringUtil.generateTime(video.duration * 1000L));
        // mFormatStr receives the watch count and the created time, both as text, in that order.
        holder.mCtrlAttr.mPlayCount.setText(String.format(mFormatStr, String.valueOf(video.watchCount), DateHelper.transTimeToString(video.createTime)));
        // the page is the topic's own, so the row doesn't name it again
        holder.mTopicTv.setVisibility(View.GONE);
        holder.mTopicImg.setVisibility(View.GONE);
        holder.mOfflineTv.setVisibility(View.GONE);
        holder.mOfflineImg.setVisibility(View.GONE);

        // The row and its play button share this listener: it stops the inline playback, logs that
        // playback's status for this wid, then asks the activity to play this video at this index.
        View.OnClickListener play = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AutoPlayListView) mView).stopPlayVideo();
                ((AutoPlayListView) mView).analyticsPlayStatus(video.wid);
                ((TopicVideosActivity) mContext).play(video, index, mRefer);
            }
        };
        holder.mCtrlAttr.setOnClickListener(play);
        holder.mCtrlAttr.mVideoPlay.setOnClickListener(play);
        // Replay and click-to-play act on the list's current video, not on this row's video.
        holder.mCtrlAttr.mVideoReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AutoPlayListView) mView).replayCurrentVideo();
            }
        });
        holder.mCtrlAttr.mVideoClickPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AutoPlayListView) mView).clickPlayCurrentVideo();
            }
        });
        holder.mActionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One popup serves every row, so it is pointed at this row's video and refer
                // before it is shown.
                mItemMenuPopWindow.setVideo(video);
                mItemMenuPopWindow.setRefer(mRefer);
                mItemMenuPopWindow.show();
            }
        });
        // Runs on every bind, so a row scrolled back into view is logged again.
        analyticsScanedWids(video, mTopic == null ? "" : mTopic.cid, mRefer, null, index, 1, 1, 0);
    }

    @Override
    public void setTopicInfo(int position, TopicsViewHolder holder, View container, ArrayList<Topic> topics) {
        holder.topicView.setCurTopic(mTopic);
        // The strip's refer is the page's refer with "_re" appended; for example, "topic" becomes
        // "topic_re".
        holder.topicView.setRefer(mRefer + "_re");
        holder.topicView.setTopics(topics);
    }
}
