package com.belvilor.android.general_video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.download.services.ZeromLoadQueueService;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.control.QavsdkControl;
import com.belvilor.android.general_video.config.Settings;
import com.belvilor.android.general_video.task.GetHostTask;
import com.belvilor.android.general_video.utils.UserUtil;

import java.util.Stack;

/**
 * 应用入口: counts the launches, keeps a session (a guest when nobody is logged in), fetches the
 * hosts and runs the system init. The home screen registers its handler here.
 */
public class WaquApplication extends Application {

	private static WaquApplication mInstance;

	/** 搜索来源, read and cleared by the search pages */
	public String searchSource;

	private Handler mMainMessageHandler;

	private Stack<Activity> mActivityStack = new Stack<Activity>();

	private QavsdkControl mQavsdkControl = new QavsdkControl();

	public static WaquApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		registerActivityLifecycleCallbacks(new ActivityStackCallbacks());
		// 启动次数: 1 on the first launch, read by the requests and the first-launch checks
		PrefsUtil.saveCommonIntPrefs("flag_app_launch_count", PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 0) + 1);
		// 没有用户时使用游客身份
		if (Session.getInstance().getCurUserInfo() == null) {
			Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
		}
		// 游客的设置存在游客的 profile 下, 登录后沿用 (登录时存入账号的 profile)
		if (PrefsUtil.getProfile().isEmpty()) {
			PrefsUtil.saveProfile(Session.getInstance().getCurUserInfo().profile);
		}
		new GetHostTask().start();
		Settings.initUserData();
		Settings.sysInit(this);
		// IM (and with it the room's AV context) from the start: a page that the system rebuilds after the
		// process died runs without the home, which signs in too
		UserInfo user = Session.getInstance().getCurUserInfo();
		if (!user.isSidUser()) {
			ImLoginManager.getInstance().loginIm(user.uid, user.tlsSig);
		}
	}

	public int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 自动离线: the zero-flow queue downloads the next videos while on wifi.
	 */
	public void startAutoDownload() {
		startService(new Intent(this, ZeromLoadQueueService.class));
	}

	public Handler getMainMessageHandler() {
		return mMainMessageHandler;
	}

	public void setMainMessageHandler(Handler handler) {
		mMainMessageHandler = handler;
	}

	public QavsdkControl getQavsdkControl() {
		return mQavsdkControl;
	}

	public Stack<Activity> getActivityStack() {
		return mActivityStack;
	}

	public Activity getTopActivity() {
		return mActivityStack.isEmpty() ? null : mActivityStack.peek();
	}

	/**
	 * 是否已在一个直播间里 (直播间还开着时不再进入另一个)
	 */
	public boolean isInLiveRoom() {
		return isInLiveRoom(null);
	}

	/**
	 * 是否已在这个直播间里 (lsid 为 null 时: 任一个)
	 */
	public boolean isInLiveRoom(String lsid) {
		for (Activity activity : mActivityStack) {
			if (activity instanceof AvLiveActivity && !activity.isFinishing()
					&& (lsid == null || lsid.equals(((AvLiveActivity) activity).getLive().lsid))) {
				return true;
			}
		}
		return false;
	}

	private class ActivityStackCallbacks implements ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			mActivityStack.push(activity);
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			mActivityStack.remove(activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	}
}
