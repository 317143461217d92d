/*
 * Fills small list rows for locally stored videos. Each video is marked as scanned on its first
 * display, and its row shows the thumbnail, title, duration, watch count with creation time, and a
 * local-file indicator. The row's impression is then recorded through the inherited
 * analyticsScanedWids.
 */
package com.belvilor.android.general_video.player;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.general_video.utils.DateHelper;
import com.belvilor.android.general_video.ui.adapters.VideoListSmallAdapter;

import io.vov.vitamio.utils.StringUtils;

public class LocalVideoAdapter extends VideoListSmallAdapter<Video> {

	public LocalVideoAdapter(Context context, String refer) {
		super(context, refer);
	}

	@Override
	public void setVideoInfo(View itemView, int pos, VideoListSmallAdapter<Video>.ViewHolder viewHolder) {
		Video video = getList().get(pos);
		// Every item must be a DownloadableVideo or this cast throws; the scanned flag is written
		// once, through the DAO matching the concrete type.
		DownloadableVideo dv = (DownloadableVideo) video;
		if(dv.scaned == 0) {
			dv.scaned = 1;
			if(dv instanceof OfflineVideo) {
				OfflineVideoDao.getInstance().update((OfflineVideo)dv);
			}
			
			if (dv instanceof ZeromVideo) {
				ZeromVideoDao.getInstance().update((ZeromVideo)dv);
			}
		}
		
		ImageUtil.loadVideoImg(video, viewHolder.videoIv);
		viewHolder.titleTv.setText(Html.fromHtml(video.title));
		// Seconds are converted to milliseconds in long arithmetic before formatting.
		viewHolder.durationTv.setText(StringUtils.generateTime(video.duration * 1000L));
		// mFormatStr takes two arguments: the watch count and the creation time as converted by
		// DateHelper.
		viewHolder.watchCountTv.setText(String.format(mFormatStr, String.valueOf(video.watchCount),DateHelper.transTimeToString(video.createTime)));
		// The local marker appears only when FileHelper returns a non-empty directory for the wid.
		if (!TextUtils.isEmpty(FileHelper.getVideoExistsDir(video.wid))) {
			viewHolder.videoLocal.setVisibility(View.VISIBLE);
		} else {
			viewHolder.videoLocal.setVisibility(View.GONE);
		}
		
		Topic topic = video.getTopic();
		// A video without a topic is reported with an empty topic id.
		analyticsScanedWids(video, topic == null ? "" : topic.cid, mRefer, pos);
	}
}
