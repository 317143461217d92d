/*
 * Static helpers that write topics and kept videos into the local DAOs. keep builds a KeepVideo
 * from a Video. When a local copy is wanted, it reconciles that copy with the offline and
 * real-download directories and deletes competing offline rows. It then saves the keep and starts
 * KeepDownloadService only while the copy is still missing. Finally it toasts and refreshes an
 * optional adapter.
 */
package com.belvilor.android.general_video.keeper;

import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Keeper {

	public static void saveTopic(final  List<Topic> topics, boolean blocking) {
		if (!CommonUtil.isEmpty(topics)) {
			try {
				// Saves a copy of the list, so clearing it afterwards leaves the caller's list
				// intact.
				final List<Topic> list = new ArrayList<>(topics.size());
				list.addAll(topics);
				DaoManager.getDao(TopicDao.class).save(list, false);
				list.clear();
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	/**
	 * 收藏视频. keepDownload false keeps only the record (keepDownload 0); true keeps a local copy
	 * (keepDownload 1): a file already offlined is moved into the download dir, otherwise the copy
	 * waits (downloadStatus 0) for the download service, started here.
	 */
	public static void keep(Context context, BaseAdapter adapter, Video video, String refer, boolean keepDownload) {
		KeepVideo kv = new KeepVideo(video);
		if (keepDownload) {
			kv.keepDownload = 1;
			// Moves the offline copy only when no real download exists yet, so this call never
			// overwrites a file already in the download dir.
			if (FileHelper.downloadOfflineVideo(video.wid) && !FileHelper.downloadRealDownVideo(video.wid)) {
				FileHelper.cutDirFilesToDir(new File(FileHelper.getOfflineDir(), video.wid),
						new File(FileHelper.getRealDownloadsDir(), video.wid));
			}
			// the copy is the keep's: offline rows would list a file that has gone, or fetch (waiting) a second one
			if (!FileHelper.downloadOfflineVideo(video.wid)) {
				OfflineVideoDao.getInstance().deleteIds(Collections.singletonList(video.wid), OfflineVideo.class);
				ZeromVideoDao.getInstance().deleteIds(Collections.singletonList(video.wid), ZeromVideo.class);
			}
			// Checked after the move, so a file just moved in counts as downloaded and the service
			// is not started for it.
			if (FileHelper.downloadRealDownVideo(video.wid)) {
				kv.downloadStatus = DownloadableVideo.STATUS_DOWNLOADED;
			}
		}
		KeepVideoDao.getInstance().save(kv);
		// Runs after the save, so the row is already stored when the service starts. A record-only
		// keep (keepDownload 0) never starts the service.
		if (kv.keepDownload != 0 && kv.downloadStatus != DownloadableVideo.STATUS_DOWNLOADED) {
			context.startService(new Intent(context, KeepDownloadService.class));
		}
		CommonUtil.showToast(context, R.string.video_keeped, Toast.LENGTH_SHORT);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
