package com.belvilor.android.framework.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.ZeromVideosContent;

/**
 * 零流量缓存队列服务 (自动离线): on wifi, fetches the offline videos still waiting, then asks the
 * server for the videos of the playlists not switched off (the excluded pids) and downloads up to
 * flag_zero_video_count of those not yet on the device into the offline dir, one at a time, then
 * stops.
 */
public class ZeromLoadQueueService extends Service {

	/** 零流量缓存是否开启的偏好键 */
	public static final String ZERO_DOWNLOAD_STATUS = "zero_download_status";

	private Thread mWorker;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mWorker == null || !mWorker.isAlive()) {
			mWorker = new Thread() {
				@Override
				public void run() {
					loadQueue();
					stopSelf();
				}
			};
			mWorker.start();
		}
		return START_NOT_STICKY;
	}

	private void loadQueue() {
		if (!NetworkUtil.isWifiAvailable()) {
			return;
		}
		// 稍后为您离线: the offline videos asked for off wifi, or broken off by a restart, are fetched first
		for (OfflineVideo video : OfflineVideoDao.getInstance().getDownloadVideos()) {
			if (video.downloadStatus != DownloadableVideo.STATUS_DOWNLOADED) {
				DownloadHelper.getInstance().download(video, true);
			}
		}
		int count = PrefsUtil.getCommonIntPrefs("flag_zero_video_count", 5);
		if (count <= 0) {
			return;
		}
		ParamBuilder builder = new ParamBuilder();
		builder.append("excludePids", PrefsUtil.getExcludePids(Session.getInstance().getCurUserInfo()));
		String json = ServiceManager.getNetworkService().getSync(WaquAPI.parseGetUrl(builder.getParamList(), WaquAPI.getInstance().ZEROM_VIDEOS));
		ZeromVideosContent content = JsonUtil.fromJson(json, ZeromVideosContent.class);
		if (content == null || CommonUtil.isEmpty(content.datas)) {
			return;
		}
		ZeromVideoDao dao = ZeromVideoDao.getInstance();
		for (ZeromVideo video : content.datas) {
			// 零流量: 离开 wifi 就不再下
			if (count <= 0 || !NetworkUtil.isWifiAvailable()) {
				break;
			}
			// 已在离线队列或我的下载里的 (等着的或正在下的) 由它们下, 不再下第二份
			KeepVideo kept = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", video.wid);
			if (!FileHelper.downloadVideo(video.wid) && OfflineVideoDao.getInstance().getForEq(OfflineVideo.class, "wid", video.wid) == null
					&& (kept == null || kept.keepDownload == 0)) {
				video.updateTime = System.currentTimeMillis();
				if (VideoDownloader.getInstance().download(video, FileHelper.getOfflineDir(), dao)) {
					count--;
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
