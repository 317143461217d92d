/*
 * Binds rows of locally stored videos, where each item's runtime subtype (OfflineVideo, ZeromVideo
 * or another DownloadableVideo) takes the place of the offline and zerom DAO lookups used for the
 * download label. On its first bind, each item is marked as scanned and the mark is written back
 * through the DAO that matches its subtype. Play, replay, menu and topic clicks go through the
 * AutoPlayListView held in mView and the MainActivity held in mContext. The download icon can only
 * hand a downloaded video to Keeper. Each bind ends by reporting the row through
 * analyticsScanedWids.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.DownloadableVideo;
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
import com.belvilor.android.general_video.ui.MainActivity;
import com.belvilor.android.general_video.ui.TopicVideosActivity;
import com.belvilor.android.general_video.ui.extendviews.AutoPlayListView;

import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;

/**
 * 本地视频列表
 *
 */
public class LocalVideoListAdapter extends VideoListBigModelAdapter<Video> {

    public LocalVideoListAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    public void setViewInfo(final int index, CustomViewHolder holder, View view,
                            final Video video) {
        // Every item must be a DownloadableVideo, or this cast throws ClassCastException.
        final DownloadableVideo downloadableVideo = (DownloadableVideo) video;
        // The local tip in MainActivity is cleared only when a ZeromVideo is bound at a position
        // past the first while mZeromVideoCount is above 0.
        if (index > 0 && ((MainActivity) mContext).mZeromVideoCount > 0 && downloadableVideo instanceof ZeromVideo) {
            ((MainActivity) mContext).clearLocalTip();
        }

        // A scaned value of 0 is set to 1 and stored once, so later binds of the same object skip
        // the write. Only OfflineVideo and ZeromVideo items are persisted; any other subtype keeps
        // the flag only in memory.
        if (downloadableVideo.scaned == 0) {
            downloadableVideo.scaned = 1;
            if (downloadableVideo instanceof OfflineVideo) {
                OfflineVideoDao.getInstance().update((OfflineVideo) downloadableVideo);
            }
            if (downloadableVideo instanceof ZeromVideo) {
                ZeromVideoDao.getInstance().update((ZeromVideo) downloadableVideo);
            }
        }


        // 加载视频缩略图
        ImageUtil.loadVideoImg(video, holder.mCtrlAttr.mVideoImage);
        holder.mCtrlAttr.mVideoDesc.setText(Html.fromHtml(video.title));
        holder.mCtrlAttr.mDurationTv.setText(StringUtils.generateTime(video.duration * 1000L));
        holder.mCtrlAttr.mPlayCount.setText(
                String.format(mFormatStr, String.valueOf(video.watchCount), DateHelper.transTimeToString(video.createTime)));
        // Only the keep row is looked up here; the offline and zerom status comes from the item's
        // own type.
        final KeepVideo kv = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", video.wid);
        if (video.sourceType == 2) {
            holder.mCtrlAttr.mSourceTypeTv.setImageResource(R.drawable.bg_video_hot);
        } else if (video.sourceType == 3) {
            holder.mCtrlAttr.mSourceTypeTv.setImageResource(R.drawable.bg_video_new);
        } else if (video.sourceType == 4) {
            holder.mCtrlAttr.mSourceTypeTv.setImageResource(R.drawable.bg_video_mv);
        } else {
            holder.mCtrlAttr.mSourceTypeTv.setImageResource(0);
        }
        // Unlike the liked list, this adapter never shows the spinning progress image, so it is
        // always hidden.
        holder.mOfflineAniImg.setVisibility(View.GONE);
        // 是否下载
        if (FileHelper.downloadVideo(video.wid)) {
            // For a downloaded file, the label is chosen in the order keep row, OfflineVideo,
            // ZeromVideo, anything else. The OfflineVideo case uses the item's own updateTime for
            // the remaining time.
            holder.mOfflineImg.setImageResource(R.drawable.ic_offline_keep);
            if (kv != null) {
                holder.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
                if (kv.keepDownload == 0) {
                    holder.mOfflineTv.setText(R.string.video_keeped);
                } else {
                    holder.mOfflineTv.setText(mContext.getString(R.string.video_downloaded, FileHelper.formatFileSize(FileHelper.getVideoLength(video.wid))));
                }
            } else if (video instanceof OfflineVideo) {
                holder.mOfflineTv.setText(mContext.getString(R.string.video_offlined, DateHelper.leavingTime(video.updateTime, PrefsUtil.getLongPrefs("flag_offline_expire", 0L))));
            } else if (video instanceof ZeromVideo) {
                holder.mOfflineTv.setText(R.string.video_offlined_delete);
            } else {
                holder.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
                holder.mOfflineTv.setText(mContext.getString(R.string.video_downloaded, FileHelper.formatFileSize(FileHelper.getVideoLength(video.wid))));
            }
        } else {
            // Any item whose file is not reported downloaded always shows the waiting state,
            // whatever its type.
            holder.mOfflineImg.setImageResource(R.drawable.ic_offlineing);
            holder.mOfflineTv.setText(R.string.video_wait_offline);
        }

        final Topic topic = video.getTopic();
        if (topic == null) {
            holder.mTopicTv.setVisibility(View.GONE);
            holder.mTopicImg.setVisibility(View.GONE);
        } else {
            holder.mTopicTv.setVisibility(View.VISIBLE);
            holder.mTopicImg.setVisibility(View.VISIBLE);
            holder.mTopicTv.setText(topic.name);
            ImageUtil.loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, topic.cid), holder.mTopicImg);
        }


        holder.mCtrlAttr.mVideoPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((AutoPlayListView) mView).stopPlayVideo();
                ((AutoPlayListView) mView).analyticsPlayStatus(video.wid);
                ((MainActivity)mContext).play(video, index, mRefer, "");
            }
        });

        holder.mCtrlAttr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AutoPlayListView) mView).stopPlayVideo();
                ((AutoPlayListView) mView).analyticsPlayStatus(video.wid);
                ((MainActivity)mContext).play(video, index, mRefer, "");
            }
        });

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

        //下载
        holder.mOfflineImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check is made at click time, but kv comes from bind time. A downloaded video
                // with no keep row is kept with the last argument set to false. Every other case
                // does nothing, because this list has no Offliner path.
                if (FileHelper.downloadVideo(video.wid)) {
                    if (kv == null) {
                        Keeper.keep(mContext, LocalVideoListAdapter.this, video, mRefer, false);
                    }
                }
            }
        });

        holder.mActionImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The shared popup is set to this row's video and refer before each show.
                mItemMenuPopWindow.setVideo(video);
                mItemMenuPopWindow.setRefer(mRefer);
                mItemMenuPopWindow.show();
            }
        });


        holder.mTopicImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This is reachable only while topic is non-null, since the image is hidden
                // otherwise. The event logs the video's wid and cid with the refer.
                TopicVideosActivity.invoke((Activity) mContext, topic, mRefer);
                Analytics.getInstance().event("litc", "wid:" + video.wid, "tid:" + video.cid, "refer:" + mRefer);
            }
        });

        // The sixth flag is always 1. The seventh is 2 without a keep row and 1 with one. The
        // eighth is 1 for a ZeromVideo and 2 for any other subtype, so an unkept ZeromVideo
        // reports 1, 2, 1.
        analyticsScanedWids(video, topic == null ? "" : topic.cid, mRefer, null,
                index, 1,
                kv == null ? 2 : 1,
                video instanceof ZeromVideo ? 1 : 2);
    }

    @Override
    public void setTopicInfo(int position, TopicsViewHolder holder, View convertView,
                             ArrayList<Topic> topics) {
    }
}
