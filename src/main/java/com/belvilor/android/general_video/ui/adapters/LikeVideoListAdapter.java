/*
 * Binds each row of a video list: title, duration, counts, source badge and topic, plus a download
 * status icon and label worked out from three DAO lookups by wid and from
 * FileHelper.downloadVideo. The row's click targets go through the AutoPlayListView held in mView
 * and the MainActivity held in mContext, so the adapter only works inside those two types. The
 * download icon hands the video to Keeper or Offliner based on that same status. Each bind ends by
 * reporting the row through analyticsScanedWids, and setTopicInfo sets up a separate topics row.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.utils.DateHelper;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.general_video.components.Offliner;
import com.belvilor.android.general_video.ui.MainActivity;
import com.belvilor.android.general_video.ui.TopicVideosActivity;
import com.belvilor.android.general_video.ui.extendviews.AutoPlayListView;

import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;

public class LikeVideoListAdapter extends VideoListBigModelAdapter<Object> {

    public LikeVideoListAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    public void setViewInfo(final int index, CustomViewHolder holder, View view,
                            final Video video) {
        // 加载视频缩略图
        ImageUtil.loadVideoImg(video, holder.mCtrlAttr.mVideoImage);
        holder.mCtrlAttr.mVideoDesc.setText(Html.fromHtml(video.title));
        // The 1000L factor makes the product a long, so a large duration cannot overflow int
        // before generateTime formats it; for example, 125 becomes 125000.
        holder.mCtrlAttr.mDurationTv.setText(StringUtils.generateTime(video.duration * 1000L));
        holder.mCtrlAttr.mPlayCount.setText(String.format(mFormatStr, String.valueOf(video.watchCount), DateHelper.transTimeToString(video.createTime)));
        // All three lookups may return null. They are final and captured by the click listeners
        // below, so a click acts on the state read at bind time, not at click time.
        final KeepVideo kv = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", video.wid);
        final ZeromVideo zv = ZeromVideoDao.getInstance().getForEq(ZeromVideo.class, "wid", video.wid);
        final OfflineVideo ov = OfflineVideoDao.getInstance().getForEq(OfflineVideo.class, "wid", video.wid);
        // Only sourceType 2, 3 and 4 get a badge. Any other value sets resource 0 to clear the
        // image, so a reused holder does not keep the badge of the row it showed before.
        if (video.sourceType == 2) {
            holder.mCtrlAttr.mSourceTypeTv.setImageResource(R.drawable.bg_video_hot);
        } else if (video.sourceType == 3) {
            holder.mCtrlAttr.mSourceTypeTv.setImageResource(R.drawable.bg_video_new);
        } else if (video.sourceType == 4) {
            holder.mCtrlAttr.mSourceTypeTv.setImageResource(R.drawable.bg_video_mv);
        } else {
            holder.mCtrlAttr.mSourceTypeTv.setImageResource(0);
        }
        // 是否下载
        boolean isPlay = false;
        // When the file is reported downloaded, the label is chosen in the order kv, ov, zv. Only
        // the kv branch and the last branch switch the icon to ic_downloaded; ov and zv keep
        // ic_offline_keep.
        if (FileHelper.downloadVideo(video.wid)) {
            isPlay = false;
            holder.mOfflineImg.setImageResource(R.drawable.ic_offline_keep);
            if (kv != null) {
                holder.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
                if (kv.keepDownload == 0) {
                    holder.mOfflineTv.setText(R.string.video_keeped);
                } else {
                    holder.mOfflineTv.setText(mContext.getString(R.string.video_downloaded, FileHelper.formatFileSize(FileHelper.getVideoLength(video.wid))));
                }
            } else if (ov != null) {
                // Remaining time is worked out from the offline row's updateTime and the
                // flag_offline_expire preference, which defaults to 0 when unset.
                holder.mOfflineTv.setText(mContext.getString(R.string.video_offlined, DateHelper.leavingTime(ov.updateTime, PrefsUtil.getLongPrefs("flag_offline_expire", 0L))));
            } else if (zv != null) {
                holder.mOfflineTv.setText(R.string.video_offlined_delete);
            } else {
                holder.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
                holder.mOfflineTv.setText(mContext.getString(R.string.video_downloaded, FileHelper.formatFileSize(FileHelper.getVideoLength(video.wid))));
            }
        } else {
            // When the file is not reported downloaded, a keep row with a nonzero keepDownload
            // wins. Otherwise the offline row's downloadStatus decides: 1 shows offlining, and any
            // other value shows waiting. With no offline row at all, the plain offline icon is
            // shown.
            if (kv != null && kv.keepDownload != 0) {
                holder.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
                holder.mOfflineTv.setText(R.string.video_keeped);
            } else {
                if (ov != null) {
                    if (ov.downloadStatus == 1) {
                        isPlay = true;
                        holder.mOfflineImg.setImageResource(R.drawable.ic_offlineing);
                        holder.mOfflineTv.setText(R.string.video_offlining);
                    } else {
                        isPlay = false;
                        holder.mOfflineImg.setImageResource(R.drawable.ic_offlineing);
                        holder.mOfflineTv.setText(R.string.video_wait_offline);
                    }
                } else {
                    isPlay = false;
                    holder.mOfflineImg.setImageResource(R.drawable.ic_offline);
                    holder.mOfflineTv.setText(R.string.video_offline);
                }
            }
        }
        // isPlay is true only on the path with no downloaded file, no active keep and
        // ov.downloadStatus == 1. The else branch removes the animation and hides the view, so a
        // reused row does not keep spinning.
        if (isPlay) {
            Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_animation);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            holder.mOfflineAniImg.setVisibility(View.VISIBLE);
            holder.mOfflineAniImg.setAnimation(operatingAnim);
        } else {
            holder.mOfflineAniImg.setAnimation(null);
            holder.mOfflineAniImg.setVisibility(View.GONE);
        }

        // With no topic, both topic views are hidden. This also keeps the topic click listener
        // below out of reach while topic is null.
        final Topic topic = video.getTopic();
        if (topic == null) {
            holder.mTopicTv.setVisibility(View.GONE);
            holder.mTopicImg.setVisibility(View.GONE);
        } else {
            holder.mTopicTv.setVisibility(View.VISIBLE);
            holder.mTopicImg.setVisibility(View.VISIBLE);
            holder.mTopicTv.setText(topic.name);
            // TOPIC_IMG_URL is used as a format string that takes the topic's cid.
            ImageUtil.loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, topic.cid), holder.mTopicImg);
        }

        // Clicking the whole control area and clicking the play button do the same three steps in
        // order: stop the autoplaying item, record its play status for this wid, then start full
        // playback at this index with the current refer.
        holder.mCtrlAttr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AutoPlayListView) mView).stopPlayVideo();
                ((AutoPlayListView) mView).analyticsPlayStatus(video.wid);
                ((MainActivity)mContext).play(video, index, mRefer, "");
            }
        });

        holder.mCtrlAttr.mVideoPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((AutoPlayListView) mView).stopPlayVideo();
                ((AutoPlayListView) mView).analyticsPlayStatus(video.wid);
                ((MainActivity)mContext).play(video, index, mRefer, "");
            }
        });

        // Replay and click-to-play act on whatever item the list view is currently playing, not on
        // this row's video.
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

        //下载视频
        holder.mOfflineImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // downloadVideo is checked again at click time, while kv and ov come from bind
                // time. A downloaded file with no keep row is kept, passing the offline row if one
                // exists. A file that is not downloaded and has no offline row is queued with
                // Offliner. In every other case the click does nothing.
                if (FileHelper.downloadVideo(video.wid) && kv == null) {
                    Keeper.keep(mContext, LikeVideoListAdapter.this,
                            ov != null ? ov : video, mRefer, true);
                } else {
                    if (!FileHelper.downloadVideo(video.wid) && ov == null) {
                        Offliner.offline(mContext, LikeVideoListAdapter.this, video, mRefer);
                    }
                }
            }
        });

        //更多操作菜单
        holder.mActionImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup window is one shared instance, so it is set to this row's video and
                // refer right before each show.
                mItemMenuPopWindow.setVideo(video);
                mItemMenuPopWindow.setRefer(mRefer);
                mItemMenuPopWindow.show();
            }
        });

        holder.mTopicImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TopicVideosActivity.invoke((Activity) mContext, topic, mRefer);
                // The event records the video's wid, the video's cid (not the topic's) and the
                // refer.
                Analytics.getInstance().event("litc", "wid:" + video.wid, "tid:" + video.cid, "refer:" + mRefer);
            }
        });

        // The two flags come from kv and ov. With neither present, the flags are 2 and 1. With
        // only ov, they are 1 and 2. With kv present, they are 1 and 1.
        analyticsScanedWids(video, topic == null ? "" : topic.cid, mRefer, null, index, ov == null && kv == null ? 2 : 1, (kv == null && ov != null) ? 2 : 1, 0);
    }

    @Override
    public void setTopicInfo(int position, TopicsViewHolder holder, View convertView,
                             ArrayList<Topic> topics) {
        // The topics row starts with no current topic and gets the refer with "_re" appended, so a
        // refer of "x" becomes "x_re".
        holder.topicView.setCurTopic(null);
        holder.topicView.setRefer(mRefer + "_re");
        holder.topicView.setTopics(topics);
    }

}
