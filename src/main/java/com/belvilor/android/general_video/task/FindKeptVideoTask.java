package com.belvilor.android.general_video.task;

import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.utils.FileHelper;

/**
 * 找回已收藏视频的本地文件: a kept-with-download video still waiting (downloadStatus 0) whose files
 * are already in the download dir (moved there by the merge) is marked downloaded.
 */
public class FindKeptVideoTask extends Thread {

	@Override
	public void run() {
		KeepVideoDao dao = KeepVideoDao.getInstance();
		for (KeepVideo kv : dao.getAll()) {
			if (kv.keepDownload != 0 && kv.downloadStatus == 0 && FileHelper.downloadRealDownVideo(kv.wid)) {
				kv.downloadStatus = DownloadableVideo.STATUS_DOWNLOADED;
				dao.update(kv);
			}
		}
	}
}
