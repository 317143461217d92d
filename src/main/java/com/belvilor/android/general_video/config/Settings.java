/*
 * Holds start-up and maintenance routines that work through common preferences, DAOs and
 * background threads. sysInit does the following: sets screen metrics, starts a background cleanup
 * of sent event records, schedules repeating event-flush and pull alarms, starts user,
 * service-config and guest sync tasks, then loads ad and sensitive-word config. The other methods
 * handle first-run preferences, StrictMode, bootstrap sync, cache setup, removal of downloaded
 * APKs for packages already installed, and a check on whether downloaded videos still exist under
 * the current download directory.
 */
package com.belvilor.android.general_video.config;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.StrictMode;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.polling.AlarmSigner;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.LBanEventDao;
import com.belvilor.android.framework.store.dao.LPlwEventDao;
import com.belvilor.android.framework.store.dao.LadEventDao;
import com.belvilor.android.framework.store.dao.LcwEventDao;
import com.belvilor.android.framework.store.dao.LddEventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpwEventDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.ad.SystemUtil;
import com.belvilor.android.general_video.components.AppEmbedSync;
import com.belvilor.android.general_video.components.EventFlushService;
import com.belvilor.android.general_video.content.PgcUserContent;
import com.belvilor.android.general_video.content.ServiceConfigContent;
import com.belvilor.android.general_video.live.txy.im.manager.SensitiveWordManager;
import com.belvilor.android.general_video.task.BootStrapTask;
import com.belvilor.android.general_video.task.FindKeptVideoTask;
import com.belvilor.android.general_video.task.MergeVideoTask;
import com.belvilor.android.general_video.task.ServiceConfigTask;
import com.belvilor.android.general_video.task.SyncGuestInfoTask;
import com.belvilor.android.general_video.task.SyncUserInfoTask;
import com.belvilor.android.general_video.ui.MainTabActivity;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.utils.AppAdUtil;
import com.belvilor.android.general_video.utils.ThreadPool;

import java.io.File;
import java.util.List;

/**
 * 初始化数据设置
 * 
 */
public class Settings {

	public static void sysInit(Context context) {
		// 初始化分辩率
		ScreenUtil.setDisplay(context);

		// Runs on its own thread, so the alarms and tasks below start without waiting for the DAO
		// cleanup.
		clearBeforeScand();

		registFlushEvents(context);
		registPullPush(context);

		// User info is synced only for a logged-in session; service config and guest info sync on
		// every start.
		if (Session.getInstance().isLogined()) {
			// 同步码客信息
			new SyncUserInfoTask().start(PgcUserContent.class);
		}
		// 更新服务配置
		new ServiceConfigTask().start(ServiceConfigContent.class);

		new SyncGuestInfoTask().start();

		//广告控制器
		setAdConfig(false);

		SensitiveWordManager.getInstance().getSensitiveWords();
	}

	public static void initData(){
		// On the first run, the app_inited flag is unset, so this branch marks it and seeds
		// flag_zero_video_count with 5. Later runs start MergeVideoTask instead. FindKeptVideoTask
		// runs in both cases.
		boolean appInited = PrefsUtil.getCommonBooleanPrefs("app_inited", false);
		if (!appInited) {
			PrefsUtil.saveCommonBooleanPrefs("app_inited", true);
			PrefsUtil.saveCommonIntPrefs("flag_zero_video_count", 5);
		} else {
			MergeVideoTask.getInstance().start();
		}
		new FindKeptVideoTask().start();
	}

	/**
	 * 初始化广告控制器
	 */
	public static void setAdConfig(boolean mustChangeConfig) {
		//是否开启广告
		if(Config.AD_OPENED){
			/**
			 * 以前存的缓存不对，需要清除
			 */
			if (!PrefsUtil.getCommonBooleanPrefs("flag_clear_ad_data", false)) {
				// Empties the cached ad controller response once, only while ads are enabled. The
				// saved flag stops this from happening again.
				PrefsUtil.saveCommonStringPrefs("ad_controller_response", "");
				PrefsUtil.saveCommonBooleanPrefs("flag_clear_ad_data", true);
			}
			//设置流量相关配置
			AppAdUtil.getInstance().loadFlowAdData();
			//设置控制器广告信息
			AppAdUtil.getInstance().initConfig(mustChangeConfig);
		}
	}


	/**
	 * 开启严格模式
	 */
	@TargetApi(11)
	public static void enableStrictMode() {
		// StrictMode is set only from Gingerbread on, and both policies log any violation they
		// detect.
		if (CommonUtil.hasGingerbread()) {
			StrictMode.ThreadPolicy.Builder threadPolicyBd = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog();
			StrictMode.VmPolicy.Builder vmPolicyBd = new StrictMode.VmPolicy.Builder().detectAll().penaltyLog();

			// From Honeycomb on, thread violations also flash the screen. MainTabActivity and
			// PlayActivity are each capped at one instance, so a second live instance is reported.
			if (CommonUtil.hasHoneycomb()) {
				threadPolicyBd.penaltyFlashScreen();
				vmPolicyBd.setClassInstanceLimit(MainTabActivity.class, 1);
				vmPolicyBd.setClassInstanceLimit(PlayActivity.class, 1);
			}
			StrictMode.setThreadPolicy(threadPolicyBd.build());
			StrictMode.setVmPolicy(vmPolicyBd.build());
		}
	}

	/**
	 * 定义事件上传scand
	 */
	public static void registFlushEvents(Context context) {
		//定义事件上传scand
		AlarmSigner.getInstance(context).setAlarmTimeForService(EventFlushService.class, System.currentTimeMillis() + 5 * 60 * 1000L, 5 * 60 * 1000L);
	}

	/**
	 * 拉取推送: WaquPullReceiver is asked every hour and pulls at the configured hour
	 */
	public static void registPullPush(Context context) {
		// The receiver is named by a string. The first alarm fires one hour from now and then
		// repeats every 3,600,000 ms, which is 60 * 60 * 1000.
		AlarmSigner.getInstance(context).setAlarmTimeForBroadcast("com.belvilor.android.general_video.WaquPullReceiver",
				System.currentTimeMillis() + 60 * 60 * 1000L, 60 * 60 * 1000L);
	}

	/**
	 * Calls cleanBySend on each of the seven event DAOs in turn. Each call of this method starts a
	 * new thread.
	 */
	public static void clearBeforeScand() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				DaoManager.getDao(LdwEventDao.class).cleanBySend();

				DaoManager.getDao(LpwEventDao.class).cleanBySend();

				DaoManager.getDao(LcwEventDao.class).cleanBySend();

				DaoManager.getDao(LPlwEventDao.class).cleanBySend();
				
				DaoManager.getDao(LadEventDao.class).cleanBySend();
				
				DaoManager.getDao(LBanEventDao.class).cleanBySend();
				
				DaoManager.getDao(LddEventDao.class).cleanBySend();
			}
		}).start();
	}

	/**
	 * 系统同步数据
	 */
	public static void sysSyncData(Handler handler) {
		//同步本地APP 数据
		AppEmbedSync.sync();

		// The bootstrap sync starts only after AppEmbedSync.sync has returned, and it reports
		// through the given handler.
		BootStrapTask t = new BootStrapTask();
		t.sync(handler);
	}

	/**
	 * 初始化一次data
	 */
	public static void initUserData() {
		//初始化文件
		FileHelper.init();
		//初始化图片缓存器
		ImageLoaderUtil.initLoader(R.drawable.bg_video_loading);
	}
	
	/**
	 * 删除安装在sdcard里面的apk
	 */
	public static void deleteInstalledApk() {
		// Each file name is split at "_#_", and the first part is treated as a package name. For
		// example, "com.example.app_#_2.apk" gives "com.example.app". If that package is
		// installed, the file is deleted.
		ThreadPool.execute(() -> {
            File appFile = new File(FileHelper.getAppDir());
            String[] fileNames = appFile.list();
            if (!CommonUtil.isEmpty(fileNames)) {
                for (String fileName : fileNames) {
                    String packName = fileName.split("_#_")[0];
                    if (StringUtil.isNotNull(packName)) {
                        if (SystemUtil.checkApkExist(WaquApplication.getInstance(), packName)) {
                            File tempFile = new File(FileHelper.getAppDir() + fileName);
                            if (tempFile.exists()) {
                                tempFile.delete();
                            }
                        }
                    }
                }
            }
        });
	}

	/**
	 * 分析缓存url变化
	 */
	public static void analyticsDownloadData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cleared on every run of this check.
				PrefsUtil.saveCommonBooleanPrefs("flag_active_delete_video", false);
				// On the first run, there is no stored previous directory yet, so the current
				// download directory is saved as the baseline.
				if(StringUtil.isNull(PrefsUtil.getCommonStringPrefs("flag_pre_download_url", ""))){
					PrefsUtil.saveCommonStringPrefs("flag_pre_download_url", FileHelper.getRealDownloadsDir());
				}
				List<KeepVideo> videoList = DaoManager.getDao(KeepVideoDao.class).getDownloadedStatusList();
				// With no downloaded videos there is nothing to verify, so only the stored
				// directory is brought up to date.
				if(CommonUtil.isEmpty(videoList)){
					//最新缓存地址和保存地址不一致时保存
					if(!PrefsUtil.getCommonStringPrefs("flag_pre_download_url", "").equals(FileHelper.getRealDownloadsDir())){
						PrefsUtil.saveCommonStringPrefs("flag_pre_download_url", FileHelper.getRealDownloadsDir());
					}
				}else {
					// Counts downloaded videos whose file check fails for their wid.
					int count = 0;
					for(KeepVideo video : videoList){
						if(!FileHelper.downloadVideo(video.wid)){
							count++;
						}
					}
					// This fires only when every video is missing. For example, if 4 of 4 are
					// missing, a "dvlc" event is logged with the counts and both directories, and
					// message 1008 goes to the main handler if one exists. If 3 of 4 are missing,
					// neither happens.
					if(count == videoList.size()){
						Analytics.getInstance().event("dvlc", "c:" + count, "total:" + videoList.size(), "pre:" + PrefsUtil.getCommonStringPrefs("flag_pre_download_url", "") , "cur:" + FileHelper.getRealDownloadsDir());
						if(WaquApplication.getInstance().getMainMessageHandler() != null){
							WaquApplication.getInstance().getMainMessageHandler().sendEmptyMessage(1008);
						}
					}
					// Whatever the count, the stored directory is updated to the current one, so
					// the next run compares against it.
					if(!PrefsUtil.getCommonStringPrefs("flag_pre_download_url", "").equals(FileHelper.getRealDownloadsDir())){
						PrefsUtil.saveCommonStringPrefs("flag_pre_download_url", FileHelper.getRealDownloadsDir());
					}
				}
			}
		}).start();
	}
}
