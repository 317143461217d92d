package com.belvilor.android.framework.download;

import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 离线下载: offline videos are downloaded one at a time, in the order asked, into the offline dir.
 */
public class DownloadHelper {

	private static DownloadHelper mInstance;

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public static synchronized DownloadHelper getInstance() {
		if (mInstance == null) {
			mInstance = new DownloadHelper();
		}
		return mInstance;
	}

	public void download(final OfflineVideo video) {
		download(video, false);
	}

	/** wifiOnly (the wifi's queue): not fetched if the phone has left the wifi by its turn */
	public void download(final OfflineVideo video, final boolean wifiOnly) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// asked twice (the queue at each start of the home), or deleted or done meanwhile: not again
				OfflineVideo now = OfflineVideoDao.getInstance().getForEq(OfflineVideo.class, "wid", video.wid);
				if (now == null || now.downloadStatus == DownloadableVideo.STATUS_DOWNLOADED
						|| (wifiOnly && !NetworkUtil.isWifiAvailable())) {
					return;
				}
				VideoDownloader.getInstance().download(video, FileHelper.getOfflineDir(), OfflineVideoDao.getInstance());
			}
		});
	}
}
