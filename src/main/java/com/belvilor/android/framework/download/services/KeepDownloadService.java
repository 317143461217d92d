package com.belvilor.android.framework.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.utils.FileHelper;

/**
 * 离线缓存服务: downloads every kept-with-download video still waiting into the download dir, one
 * at a time, then stops. While it runs, the watch history leaves its first-entry flag alone.
 */
public class KeepDownloadService extends Service {

	private Thread mWorker;
	/** Set by each start: a video kept while the worker runs is in the list it reads again. */
	private volatile boolean mAgain;
	/** The id of the latest start, so stopping does not cancel one delivered since. */
	private int mLastStartId;

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		mAgain = true;
		mLastStartId = startId;
		if (mWorker == null || !mWorker.isAlive()) {
			mWorker = new Thread() {
				@Override
				public void run() {
					KeepVideoDao dao = KeepVideoDao.getInstance();
					while (mAgain) {
						mAgain = false;
						for (KeepVideo kv : dao.getAll()) {
							// as it stands now: unkept or taken off download while others downloaded
							kv = dao.load(kv.id);
							if (kv != null && kv.keepDownload != 0 && kv.downloadStatus != DownloadableVideo.STATUS_DOWNLOADED) {
								VideoDownloader.getInstance().download(kv, FileHelper.getRealDownloadsDir(), dao);
							}
						}
						synchronized (KeepDownloadService.this) {
							if (!mAgain) {
								mWorker = null;
								stopSelf(mLastStartId);
							}
						}
					}
				}
			};
			mWorker.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
