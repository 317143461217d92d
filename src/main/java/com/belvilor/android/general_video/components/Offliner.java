/*
 * Turns a video into an OfflineVideo record, saves it, hands it to DownloadHelper, shows a waiting
 * toast and refreshes the optional adapter.
 */
package com.belvilor.android.general_video.components;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;

/**
 * 缓存视频: the video gets an offline record and its download starts.
 */
public class Offliner {

	public static void offline(Context context, BaseAdapter adapter, Video video, String refer) {
		OfflineVideo oVideo = new OfflineVideo(video);
		// The record is saved through OfflineVideoDao before the download is handed to
		// DownloadHelper.
		OfflineVideoDao.getInstance().save(oVideo);
		DownloadHelper.getInstance().download(oVideo);
		CommonUtil.showToast(context, R.string.video_wait_offline, Toast.LENGTH_SHORT);
		// The adapter may be null; when given, it is refreshed so its rows can show the new
		// offline record.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
