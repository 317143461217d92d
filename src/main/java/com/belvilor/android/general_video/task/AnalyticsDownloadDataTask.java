/*
 * Runs on its own thread and checks whether downloaded videos are still present. When every one of
 * them is missing, it records an analytics event with the previous and current download
 * directories and notifies the main handler. Each path that returns normally first stores the
 * current download directory under flag_pre_download_url, so the next run compares against it.
 */
package com.belvilor.android.general_video.task;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.WaquApplication;

import java.util.List;

/**
 * 统计已下载视频文件丢失情况
 */
public class AnalyticsDownloadDataTask extends Thread{

	@Override
	public void run() {
		// Resets the active-delete flag to false at the start of each run.
		PrefsUtil.saveCommonBooleanPrefs("flag_active_delete_video", false);

		//首次记录当前下载目录
		if(StringUtil.isNull(PrefsUtil.getCommonStringPrefs("flag_pre_download_url", ""))) {
			PrefsUtil.saveCommonStringPrefs("flag_pre_download_url", FileHelper.getRealDownloadsDir());
		}

		KeepVideoDao localDao = DaoManager.getDao(KeepVideoDao.class);
		List<KeepVideo> keepVideos = localDao.getDownloadedStatusList();
		if(CommonUtil.isEmpty(keepVideos)) {
			// With no downloaded videos, only the stored directory is refreshed.
			if(!PrefsUtil.getCommonStringPrefs("flag_pre_download_url", "").equals(FileHelper.getRealDownloadsDir())) {
				PrefsUtil.saveCommonStringPrefs("flag_pre_download_url", FileHelper.getRealDownloadsDir());
			}
			return;
		}

		int count = 0;
		for(KeepVideo video : keepVideos){
			// count holds the number of videos for which FileHelper.downloadVideo returns false.
			if(!FileHelper.downloadVideo(video.wid)){
				count++;
			}
		}
		// If any video passes the check, not all are missing. For example, 3 missing out of 5
		// gives 3 != 5, so no event is sent.
		if(count != keepVideos.size()){
			if(!PrefsUtil.getCommonStringPrefs("flag_pre_download_url", "").equals(FileHelper.getRealDownloadsDir())) {
				PrefsUtil.saveCommonStringPrefs("flag_pre_download_url", FileHelper.getRealDownloadsDir());
			}
			return;
		}
		// The event reads the stored directory before it is overwritten below, so pre and cur can
		// differ here.
		Analytics.getInstance().event("dvlc", "c:" + count, "total:" + keepVideos.size()
						, "pre:" + PrefsUtil.getCommonStringPrefs("flag_pre_download_url", "")
						, "cur:" + FileHelper.getRealDownloadsDir());
		if(WaquApplication.getInstance().getMainMessageHandler() != null) {
			WaquApplication.getInstance().getMainMessageHandler().sendEmptyMessage(1008);
		}
		if(!PrefsUtil.getCommonStringPrefs("flag_pre_download_url", "").equals(FileHelper.getRealDownloadsDir())) {
			PrefsUtil.saveCommonStringPrefs("flag_pre_download_url", FileHelper.getRealDownloadsDir());
		}
	}
}
