package com.belvilor.android.framework.download;

import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.utils.FileHelper;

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
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				VideoDownloader.getInstance().download(video, FileHelper.getOfflineDir(), OfflineVideoDao.getInstance());
			}
		});
	}
}
