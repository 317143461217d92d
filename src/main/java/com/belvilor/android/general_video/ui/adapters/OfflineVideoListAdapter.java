/*
 * Shows offline videos and gives each row a status line: cached with its time left, cached but the
 * file is gone, or waiting to download. The adapter registers its Handler with the VideoDownloader
 * singleton, and any message from the downloader redraws every row. Deleting a video removes its
 * file from the offline directory and its database record, then broadcasts the video so the
 * downloader side can drop it. releaseHandler detaches the handler and clears its queue, and the
 * page must call it when the list goes away.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.utils.DateHelper;


/**
 * 离线缓存的视频: each row shows whether its file is cached (and when it expires) or waiting; the
 * downloader's messages redraw the rows.
 */
public class OfflineVideoListAdapter extends VideoListAdapter<OfflineVideo> {

	/** 下载的开始、进度、结束: the rows are drawn again */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyDataSetChanged();
		}
	};

	public OfflineVideoListAdapter(Context context) {
		super(context);
		// The downloader holds a single handler, so the adapter created last takes over the
		// updates.
		VideoDownloader.getInstance().setHandler(mHandler);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row layout is inflated into a new RelativeLayout, and the action and topic views
			// it contains are hidden once, when the row is created.
			convertView = new RelativeLayout(mContext);
			mInflater.inflate(R.layout.list_item_video_saved, (ViewGroup) convertView, true);
			convertView.findViewById(R.id.img_video_action).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_video_topic).setVisibility(View.GONE);
		}
		final OfflineVideo video = getItem(position);
		ImageView checkBox = (ImageView) convertView.findViewById(R.id.img_checkbox);
		checkBox.setVisibility(getEditModel() ? View.VISIBLE : View.GONE);
		// The selection check uses mSelected.contains, which relies on OfflineVideo's equals to
		// match the row.
		checkBox.setImageResource(mSelected.contains(video) ? R.drawable.ic_selected : R.drawable.ic_unselected);
		ImageLoaderUtil.loadImage(video.imgUrl, (ImageView) convertView.findViewById(R.id.video_list_thumbnail));
		((TextView) convertView.findViewById(R.id.video_title)).setText(video.title);
		((TextView) convertView.findViewById(R.id.tv_duration)).setText(StringUtil.generateTime(video.duration * 1000L));
		TextView statusTv = (TextView) convertView.findViewById(R.id.tv_play_count);
		// The file check comes first, so a record marked downloaded whose file still exists shows
		// the time left, not the deleted text.
		if (FileHelper.downloadOfflineVideo(video.wid)) {
			// Time left is counted from the video's updateTime with the stored flag_offline_expire
			// preference, which defaults to 0 when it is not set.
			statusTv.setText(mContext.getString(R.string.video_offlined, DateHelper.leavingTime(video.updateTime, PrefsUtil.getLongPrefs("flag_offline_expire", 0L))));
		} else if (video.downloadStatus == DownloadableVideo.STATUS_DOWNLOADED) {
			// The record says the download finished, but the file check above failed, so the file
			// must have been removed.
			statusTv.setText(R.string.video_offlined_file_deleted);
		} else {
			statusTv.setText(R.string.video_wait_offline);
		}
		return convertView;
	}

	@Override
	protected void deleteVideo(OfflineVideo video) {
		FileHelper.deleteVideoForDir(video.wid, FileHelper.getOfflineDir());
		OfflineVideoDao.getInstance().delete(video);
		// The broadcast carries this app's package name and the deleted video, so receivers can
		// tell which app and which video it concerns.
		Intent intent = new Intent(VideoDownloader.ACTION_LOCAL_TO_REDUCE);
		intent.putExtra("package", mContext.getPackageName());
		intent.putExtra("waqu_extra_video", video);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void releaseHandler() {
		VideoDownloader.getInstance().setHandler(null);
		// Drops messages already queued, so none of them redraws the list after release.
		mHandler.removeCallbacksAndMessages(null);
	}
}
