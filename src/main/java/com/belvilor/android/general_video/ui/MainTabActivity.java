package com.belvilor.android.general_video.ui;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.components.WeakHandler;
import com.belvilor.android.general_video.task.BootStrapTask;
import com.belvilor.android.general_video.utils.UserUtil;

/**
 * 主页: hosts the tab screens (each a BaseTabActivity whose getParent() is this activity) and
 * starts the work that waits for the home: data init, bootstrap sync, apk cleanup, IM listener.
 */
public class MainTabActivity extends TabActivity {

	private MainHandler mHandler;

	public static void invoke(Context context) {
		Intent intent = new Intent(context, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTab(R.string.start_tab_home, "com.belvilor.android.general_video.ui.UserRecommendActivity");
		addTab(R.string.start_tab_snap, "com.belvilor.android.general_video.ui.activitys.MainSnapActivity");
		addTab(R.string.start_tab_point, "com.belvilor.android.general_video.ui.UserSnapActivity");
		// 直播tab only when the service config turned it on
		if (PrefsUtil.getCommonBooleanPrefs("sp_show_live_tab", false)) {
			addTab(R.string.start_tab_live, "com.belvilor.android.general_video.ui.MainLiveActivity");
		}

		mHandler = new MainHandler(this);
		WaquApplication.getInstance().setMainMessageHandler(mHandler);
		new BootStrapTask().sync(mHandler);
		// 被挤下线时首页不在: the flag saved then is shown once here
		if (PrefsUtil.getCommonBooleanPrefs("flag_force_im_off_line", false)) {
			PrefsUtil.saveCommonBooleanPrefs("flag_force_im_off_line", false);
			showAlert(getString(R.string.start_force_offline));
		}
	}

	private void addTab(int titleRes, String className) {
		getTabHost().addTab(getTabHost().newTabSpec(className).setIndicator(getString(titleRes))
				.setContent(new Intent().setClassName(this, className)));
	}

	public void showTabView(boolean show) {
		getTabWidget().setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** 审核开关 from the service config: hides what the review must not see */
	public boolean isVerifyOpen() {
		return PrefsUtil.getCommonBooleanPrefs("sp_verify_open", false);
	}

	/**
	 * 账号在其他地方登录: the session falls back to the guest and the user is told why.
	 */
	public void forceLogout(String msg) {
		if (isFinishing()) {
			return;
		}
		Session.getInstance().logout();
		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
		showAlert(msg);
	}

	private void showAlert(String msg) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
	}

	@Override
	protected void onDestroy() {
		if (WaquApplication.getInstance().getMainMessageHandler() == mHandler) {
			WaquApplication.getInstance().setMainMessageHandler(null);
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private static class MainHandler extends WeakHandler<MainTabActivity> {

		MainHandler(MainTabActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainTabActivity activity = getOwner();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// 1008: every downloaded video is gone from the download dir
			if (msg.what == 1008) {
				activity.showAlert(activity.getString(R.string.start_video_lost));
			}
		}
	}
}
