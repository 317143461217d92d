package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.components.AppEmbedSync;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.account.AccountAction;
import com.belvilor.android.general_video.components.WeakHandler;
import com.belvilor.android.general_video.config.Settings;
import com.belvilor.android.general_video.content.BootStrapContent;
import com.belvilor.android.general_video.content.ServiceConfigContent;
import com.belvilor.android.general_video.forcerecomm.ForceRecommChecker;
import com.belvilor.android.general_video.im.activity.ChatDetailActivity;
import com.belvilor.android.general_video.im.helper.PushUtil;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.live.selfmedia.activity.LiveUserFansActivity;
import com.belvilor.android.general_video.live.txy.listener.CustomSysListener;
import com.belvilor.android.general_video.pgc.upload.service.UploadHelper;
import com.belvilor.android.general_video.profile.SwitchProfileFactory;
import com.belvilor.android.general_video.push.PushBindTask;
import com.belvilor.android.general_video.push.WqIntentService;
import com.belvilor.android.general_video.push.WqPushService;
import com.igexin.sdk.PushManager;
import com.belvilor.android.general_video.task.ServiceConfigTask;
import com.belvilor.android.general_video.task.ShareAddWaCoinTask;
import com.belvilor.android.general_video.snap.SnapTask;
import com.belvilor.android.general_video.snap.ui.SnapPlayActivity;
import com.belvilor.android.general_video.ui.activitys.MainSnapActivity;
import com.belvilor.android.general_video.utils.UpdateUtil;
import com.belvilor.android.general_video.utils.UserUtil;

/**
 * 主页: hosts the tab screens (each a BaseTabActivity whose getParent() is this activity) and
 * starts the work that waits for the home (bootstrap sync; the main message handler; for a
 * signed-in user IM, the uploads left unfinished and the push binding; the forced-logout listener).
 */
public class MainTabActivity extends ActivityGroup {

	private MainHandler mHandler;

	private FrameLayout mContent;

	private LinearLayout mTabBar;

	private List<Class<? extends Activity>> mTabClasses = new ArrayList<Class<? extends Activity>>();

	private int mCurrentTab;

	private long mBackPressedTime;

	private CustomSysListener mSysListener;

	/** 服务配置 arrives after the home is up: it turns the live tab on and counts the new dynamics */
	private final SharedPreferences.OnSharedPreferenceChangeListener mConfigListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if ("sp_show_live_tab".equals(key)) {
				showLiveTab();
			} else if ("flag_update_dynamic_count".equals(key)) {
				updateDynamicTip();
			}
		}
	};

	/** 分享成功 (action_share_success): a signed-in user's share of a live is reported for its coins */
	private final BroadcastReceiver mShareReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Session.getInstance().isLogined()
					&& PrefsUtil.getCommonIntPrefs("flag_share_type", -1) == BlutoothShareActivity.SHARE_LIVE_TYPE) {
				new ShareAddWaCoinTask().start(1);
			}
		}
	};

	/** 快拍发布成功 (SnapTask.ACTION_SNAP_PUBLISHED), from whichever page made it: 拍客 offers to share it */
	private final BroadcastReceiver mSnapReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setCurrentTab(1);
			((MainSnapActivity) getCurrentTabActivity()).showShareSnapView((Snap) intent.getSerializableExtra("snap"));
		}
	};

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
		showLiveTab();
		PrefsUtil.common().registerOnSharedPreferenceChangeListener(mConfigListener);
		LocalBroadcastManager.getInstance(this).registerReceiver(mShareReceiver, new IntentFilter("action_share_success"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mSnapReceiver, new IntentFilter(SnapTask.ACTION_SNAP_PUBLISHED));

		setCurrentTab(0);
		// 正式版推荐 (试用期): the shown tab hosts the dialog
		ForceRecommChecker.getInstance().launchCheck((BaseActivity) getLocalActivityManager().getActivity(mTabClasses.get(0).getName()));
		// rebuilt by the system (a tab host keeps its tab): back on the tab it showed
		if (savedInstanceState != null) {
			setCurrentTab(Math.min(savedInstanceState.getInt("current_tab"), mTabClasses.size() - 1));
		}

		mHandler = new MainHandler(this);
		WaquApplication.getInstance().setMainMessageHandler(mHandler);
		Settings.initData();
		Settings.sysSyncData(mHandler);
		Settings.deleteInstalledApk();
		// 自动离线 (and the videos waiting to be taken offline), as the first commit's home starts it
		WaquApplication.getInstance().startAutoDownload();
		// 新版本: asked once a day, as the first commit's home asks
		UpdateUtil.checkBackgroundDate(this, false);
		// 被挤下线时首页不在: the flag saved then is shown once here
		if (PrefsUtil.getCommonBooleanPrefs("flag_force_im_off_line", false)) {
			PrefsUtil.saveCommonBooleanPrefs("flag_force_im_off_line", false);
			showAlert(getString(R.string.start_force_offline));
		}
		mSysListener = new CustomSysListener(this);
		mSysListener.registerMessageListener();
		if (Session.getInstance().isLogined()) {
			checkImLogin();
			UploadHelper.getInstance().startUpload();
		}
		// 个推, for guests too: the client id it hands over is bound to the user (GetuiReceiver); chats get notices (PushUtil)
		PushUtil.getInstance();
		PushManager.getInstance().initialize(getApplicationContext(), WqPushService.class);
		PushManager.getInstance().registerPushIntentService(getApplicationContext(), WqIntentService.class);
		// a notice's tap is handled once: not again when the home is rebuilt or reopened from the recent apps
		if (savedInstanceState == null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
			handleNotificationIntent();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleNotificationIntent();
	}

	/** signed in for a notice's page: that page opens now */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 119 && resultCode == RESULT_OK) {
			handleNotificationIntent();
		}
	}

	/**
	 * 通知点击: the chat with its user (signed in first), the uploader's own works, a pushed video
	 * (its playlist for a 码客 message), my messages, a snap, my fans (signed in first).
	 */
	private void handleNotificationIntent() {
		String actionKey = getIntent().getStringExtra("notification_action_key");
		String uid = getIntent().getStringExtra("notification_extra_uid");
		String refer = getIntent().getStringExtra("notification_refer");
		String wid = getIntent().getStringExtra("notification_extra_wid");
		String pid = getIntent().getStringExtra("notification_extra_pid");
		if (("ac_chat_content".equals(actionKey) || "ac_push_fans".equals(actionKey)) && !Session.getInstance().isLogined()) {
			LoginControllerActivity.invoke(this, 0, "phome", getString(R.string.login_tip_commmon), "");
		} else if ("ac_push_fans".equals(actionKey)) {
			LiveUserFansActivity.invoke(this, Session.getInstance().getCurUserInfo().uid, refer);
		} else if (("ac_play".equals(actionKey) || "ac_pgc_msg".equals(actionKey)) && StringUtil.isNotNull(wid)) {
			// the pulled notice holds the whole video; a pushed one only its wid
			if (getIntent().getSerializableExtra("notification_extra") instanceof Video) {
				PlayActivity.invoke(this, (Video) getIntent().getSerializableExtra("notification_extra"), 0, refer);
			} else {
				PlayActivity.invoke(this, wid, pid, refer, false);
			}
		} else if ("ac_pgc_msg".equals(actionKey) && StringUtil.isNotNull(pid)) {
			PlayListDetailActivity.invoke(this, pid, refer);
		} else if ("ac_comment_me".equals(actionKey)) {
			MyMsgActivity.invoke(this, 0);
		} else if ("ac_push_snap".equals(actionKey) && getIntent().hasExtra("notification_snap")) {
			SnapPlayActivity.invoke(this, (Snap) getIntent().getSerializableExtra("notification_snap"), -1, refer);
		} else if ("ac_chat_content".equals(actionKey)) {
			if (StringUtil.isNotNull(uid) && StringUtil.isNotNull(getIntent().getStringExtra("notification_nickname"))) {
				final UserInfo userInfo = new UserInfo();
				userInfo.uid = uid;
				userInfo.nickName = getIntent().getStringExtra("notification_nickname");
				userInfo.picAddress = getIntent().getStringExtra("notification_picaddress");
				if (WaquApplication.getInstance().getQavsdkControl().getIsLoginSuccess()) {
					ChatDetailActivity.invoke(this, userInfo, "phome");
				} else {
					// a cold start: IM is still signing in, and the chat opens once it is in
					UserInfo me = Session.getInstance().getCurUserInfo();
					ImLoginManager.getInstance().loginIm(me.uid, me.tlsSig, new Runnable() {
						@Override
						public void run() {
							ChatDetailActivity.invoke(MainTabActivity.this, userInfo, "phome");
						}
					});
				}
			}
		} else if ("ac_upload".equals(actionKey) && Session.getInstance().isCurrentUser(uid)) {
			MyWorkRoomActivity.invoke(this, refer);
		} else if (getIntent().hasExtra("notification_extra") || getIntent().hasExtra("force_install_video")) {
			// a pushed video (play, offline, keep) or the video of an installed app: MainActivity reads these
			startActivity(new Intent(getIntent()).setClass(this, MainActivity.class));
		}
	}

	private void showLiveTab() {
		if (PrefsUtil.getCommonBooleanPrefs("sp_show_live_tab", false) && !mTabClasses.contains(MainLiveActivity.class)) {
			addTab(R.string.start_tab_live, MainLiveActivity.class);
			updateDynamicTip();
		}
	}

	/** The live tab (its 动态 page) counts the dynamics not yet seen. */
	private void updateDynamicTip() {
		int index = mTabClasses.indexOf(MainLiveActivity.class);
		if (index >= 0) {
			int count = PrefsUtil.getCommonIntPrefs("flag_update_dynamic_count", 0);
			((TextView) mTabBar.getChildAt(index)).setText(count > 0
					? getString(R.string.start_tab_live_count, count) : getString(R.string.start_tab_live));
		}
	}

	/** IM sign-in of a signed-in user who is not in IM yet. */
	private void checkImLogin() {
		UserInfo user = Session.getInstance().getCurUserInfo();
		if (!ImLoginManager.getInstance().hasLogin() && user != null && !user.isSidUser()) {
			ImLoginManager.getInstance().loginIm(user.uid, user.tlsSig);
		}
	}

	/** 切换账号: every tab reloads for the new user; a sign-in or sign-out redoes the user's start duties. */
	private void onUserChanged(UserInfo oldUser, UserInfo newUser) {
		for (Class<? extends Activity> tabClass : mTabClasses) {
			Activity tab = getLocalActivityManager().getActivity(tabClass.getName());
			if (tab instanceof BaseTabActivity) {
				((BaseTabActivity) tab).doSwitchProfileSuccess(oldUser, newUser);
			}
		}
		PrefsUtil.deleteCommonKey("push_identifier_binded");
		new PushBindTask().start();
		if (oldUser.isSidUser() != newUser.isSidUser()) {
			ImLoginManager.getInstance().logoutIm();
			if (!newUser.isSidUser()) {
				checkImLogin();
				// 游客在本机看过的历史、关注的话题随登录的账号上传
				AppEmbedSync.sync();
				UploadHelper.getInstance().startUpload();
			}
			new ServiceConfigTask().start(ServiceConfigContent.class);
		}
	}

	/** 启动同步 saved what the server changed (playlists made albums and back, offline lists): told once. */
	private void showBootstrapTips() {
		UserInfo user = Session.getInstance().getCurUserInfo();
		String[] keys = {"flag_bootstrap_general_pl", "flag_bootstrap_general_album",
				"flag_bootstrap_general_offline_pl", "flag_bootstrap_general_offline_album"};
		String[] tips = getResources().getStringArray(R.array.start_bootstrap_tips);
		StringBuilder msg = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			String json = PrefsUtil.getProfileStringPrefs(user, keys[i], "");
			if (StringUtil.isNotNull(json)) {
				BootStrapContent.Action action = JsonUtil.fromJson(json, BootStrapContent.Action.class);
				msg.append(String.format(tips[i], action.count, action.titles == null ? "" : TextUtils.join("、", action.titles))).append('\n');
				PrefsUtil.deleteProfileKey(user, keys[i]);
			}
		}
		if (msg.length() > 0) {
			showAlert(msg.toString().trim());
		}
	}

	private BaseTabActivity getCurrentTabActivity() {
		return (BaseTabActivity) getLocalActivityManager().getCurrentActivity();
	}

	private void addTab(int titleRes, Class<? extends Activity> tabClass) {
		final int index = mTabClasses.size();
		mTabClasses.add(tabClass);
		TextView tab = new TextView(this);
		tab.setText(titleRes);
		tab.setGravity(android.view.Gravity.CENTER);
		tab.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
				new int[]{getResources().getColor(R.color.red_normal), getResources().getColor(R.color.text_color_second_main)}));
		tab.setPadding(0, 30, 0, 30);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// a tap on the shown tab refreshes it
				if (index == mCurrentTab) {
					getCurrentTabActivity().onTabRefreshView();
				} else {
					setCurrentTab(index);
					getCurrentTabActivity().onTabChange();
				}
			}
		});
		mTabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("current_tab", mCurrentTab);
	}

	public void setCurrentTab(int index) {
		Class<? extends Activity> tabClass = mTabClasses.get(index);
		Window window = getLocalActivityManager().startActivity(tabClass.getName(), new Intent(this, tabClass));
		mContent.removeAllViews();
		mContent.addView(window.getDecorView());
		mCurrentTab = index;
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
	 * 账号在其他地方登录: the server is told (with a network), the session is switched to the guest as a sign-in
	 * switches accounts (the account's data on the phone cleared), the home redoes its user duties for the guest
	 * and the user is told why.
	 */
	public void forceLogout(final String msg) {
		if (isFinishing()) {
			return;
		}
		if (NetworkUtil.isConnected(this)) {
			AccountAction.getInstance().didLogout(null);
		}
		SwitchProfileFactory.switchUser(this, Session.getInstance().getCurUserInfo(), UserUtil.getDefaultSidUserInfo(),
				new SwitchProfileFactory.SwitchProfileListener() {
					@Override
					public void switchSuccess(UserInfo oldUser, UserInfo newUser) {
						onUserChanged(oldUser, newUser);
						showAlert(msg);
					}

					@Override
					public void switchFail() {
					}
				});
	}

	private void showAlert(String msg) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
	}

	/** 返回: 如第一版的首页, 两秒内再按一次才退出 (tab 里的返回经 finishFromChild 到这里) */
	@Override
	public void onBackPressed() {
		if (mBackPressedTime != 0 && System.currentTimeMillis() - mBackPressedTime <= 2000) {
			finish();
		} else {
			mBackPressedTime = System.currentTimeMillis();
			CommonUtil.showToast(getString(R.string.app_exit));
		}
	}

	@Override
	public void finishFromChild(Activity child) {
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		PrefsUtil.common().unregisterOnSharedPreferenceChangeListener(mConfigListener);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mShareReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mSnapReceiver);
		if (WaquApplication.getInstance().getMainMessageHandler() == mHandler) {
			WaquApplication.getInstance().setMainMessageHandler(null);
		}
		mHandler.removeCallbacksAndMessages(null);
		Analytics.getInstance().event("et");
		Analytics.getInstance().event("zsc", "s:" + ZeromVideoDao.getInstance().getDownloadedList(true).size(), "c:" + FileHelper.getDirSize(new File(FileHelper.getOfflineDir())));
		super.onDestroy();
		MainActivity.analyticsScanedWids();
		MainActivity.analyticsScanedCids();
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
			switch (msg.what) {
				case 110: // 用户切换 (LoginAction)
					activity.onUserChanged((UserInfo) msg.getData().getSerializable("old_user"),
							(UserInfo) msg.getData().getSerializable("new_user"));
					break;
				case 1001: // 用户信息已同步: IM signs in with the synced signature
				case 115: // 建群失败 6013/6014: not signed in to IM
					activity.checkImLogin();
					break;
				case 1005: // 动态未读数已清零
					activity.updateDynamicTip();
					break;
				case 1021: // 启动同步完成
					activity.showBootstrapTips();
					break;
				case 1008: // every downloaded video is gone from the download dir
					activity.showAlert(activity.getString(R.string.start_video_lost));
					break;
			}
		}
	}
}
