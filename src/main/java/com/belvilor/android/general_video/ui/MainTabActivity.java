package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.components.WeakHandler;
import com.belvilor.android.general_video.config.Settings;
import com.belvilor.android.general_video.ui.activitys.MainSnapActivity;
import com.belvilor.android.general_video.utils.UserUtil;

/**
 * 主页: hosts the tab screens (each a BaseTabActivity whose getParent() is this activity) and
 * starts the work that waits for the home (bootstrap sync; the main message handler).
 */
public class MainTabActivity extends ActivityGroup {

	private MainHandler mHandler;

	private FrameLayout mContent;

	private LinearLayout mTabBar;

	private List<Class<? extends Activity>> mTabClasses = new ArrayList<Class<? extends Activity>>();

	public static void invoke(Context context) {
		Intent intent = new Intent(context, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mContent = new FrameLayout(this);
		root.addView(mContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		mTabBar = new LinearLayout(this);
		root.addView(mTabBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		addTab(R.string.start_tab_home, UserRecommendActivity.class);
		addTab(R.string.start_tab_snap, MainSnapActivity.class);
		addTab(R.string.start_tab_point, UserSnapActivity.class);
		// 直播tab only when the service config turned it on
		if (PrefsUtil.getCommonBooleanPrefs("sp_show_live_tab", false)) {
			addTab(R.string.start_tab_live, MainLiveActivity.class);
		}

		setCurrentTab(0);

		mHandler = new MainHandler(this);
		WaquApplication.getInstance().setMainMessageHandler(mHandler);
		Settings.initData();
		Settings.sysSyncData(mHandler);
		Settings.deleteInstalledApk();
		// 被挤下线时首页不在: the flag saved then is shown once here
		if (PrefsUtil.getCommonBooleanPrefs("flag_force_im_off_line", false)) {
			PrefsUtil.saveCommonBooleanPrefs("flag_force_im_off_line", false);
			showAlert(getString(R.string.start_force_offline));
		}
	}

	private void addTab(int titleRes, Class<? extends Activity> tabClass) {
		final int index = mTabClasses.size();
		mTabClasses.add(tabClass);
		TextView tab = new TextView(this);
		tab.setText(titleRes);
		tab.setGravity(android.view.Gravity.CENTER);
		tab.setPadding(0, 30, 0, 30);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(index);
			}
		});
		mTabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	public void setCurrentTab(int index) {
		Class<? extends Activity> tabClass = mTabClasses.get(index);
		Window window = getLocalActivityManager().startActivity(tabClass.getName(), new Intent(this, tabClass));
		mContent.removeAllViews();
		mContent.addView(window.getDecorView());
		for (int i = 0; i < mTabBar.getChildCount(); i++) {
			mTabBar.getChildAt(i).setSelected(i == index);
		}
	}

	public int getTabCount() {
		return mTabClasses.size();
	}

	public void showTabView(boolean show) {
		mTabBar.setVisibility(show ? View.VISIBLE : View.GONE);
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
