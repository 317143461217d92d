package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.ShadowEmbeddedActivity;
import com.belvilor.android.general_video.ShadowSandboxAuthority;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.dynamic.ui.UploadDynamicActivity;
import com.belvilor.android.general_video.live.txy.invite_live.ApplyForAnchorActivity;
import com.belvilor.android.general_video.pgc.activity.PgcUserIdentiActivity;
import com.belvilor.android.general_video.components.EventFlushService;
import com.belvilor.android.general_video.components.TopicLike;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.stubs.ApiServer;
import com.belvilor.android.general_video.im.activity.ChatDetailActivity;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.profile.AbstractUserProfile;
import com.belvilor.android.general_video.utils.NotificationHelper;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.fragments.HomeRecomFragment;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import org.apache.commons.io.IOUtils;

import java.lang.reflect.Field;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.net.URL;

import unnamed.UploadNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {ShadowSandboxAuthority.class, ShadowEmbeddedActivity.class})
public class MainTabActivityTest {

	@After
	public void tearDown() {
		// the IM stand-in is one per process
		TIMManager.getInstance().logout(new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess() {
			}
		});
	}

	private static UserInfo signIn(String uid) {
		UserInfo user = new UserInfo();
		user.uid = uid;
		user.nickName = uid;
		Session.getInstance().login(user);
		return user;
	}

	@Test
	public void launcherHostsTheTabsAndTheyReachTheirHome() {
		MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// no live tab until the service config turns it on
		assertEquals(3, home.getTabCount());
		assertEquals("UserRecommendActivity", home.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName());
		assertSame(home, home.getLocalActivityManager().getCurrentActivity().getParent());
		assertFalse(((MainTabActivity) home.getLocalActivityManager().getCurrentActivity().getParent()).isVerifyOpen());
		// switching tabs opens each tab screen
		home.setCurrentTab(1);
		assertEquals("MainSnapActivity", home.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName());
		// while its topics load it shows no other home's tab bar
		assertEquals(View.GONE, home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.v_navi_tab).getVisibility());
		// the open tab is drawn apart from the others
		assertNotEquals(tabOf(home, 0).getCurrentTextColor(), tabOf(home, 1).getCurrentTextColor());
		assertEquals(tabOf(home, 0).getCurrentTextColor(), tabOf(home, 2).getCurrentTextColor());
		home.setCurrentTab(2);
		assertEquals("UserSnapActivity", home.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName());
	}

	/** Back on a tab asks first (再按一次退出), as the first commit's homes do; a second back within 2 s leaves */
	@Test
	public void backLeavesTheHomeOnlyWhenPressedTwice() {
		MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Android hands a tab's finish (its back) to the home's finishFromChild; Robolectric's finish only marks the tab
		home.finishFromChild(home.getLocalActivityManager().getCurrentActivity());
		assertFalse(home.isFinishing());
		assertEquals("再按一次退出", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		home.finishFromChild(home.getLocalActivityManager().getCurrentActivity());
		assertTrue(home.isFinishing());
	}

	/** The videos the cards showed go out grouped by refer: from the start's five-minute alarm, and when the home closes */
	@Test
	public void theVideosShownAreSentByTheStartsAlarmAndWhenTheHomeCloses() {
		ActivityController<MainTabActivity> home = Robolectric.buildActivity(MainTabActivity.class).setup();
		LdwEventDao.getInstance().save(new LdwEvent("w2001", "c1", "t", 1, "phome"));
		Intent flush = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) home.get().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent i = shadowOf(alarm.operation).getSavedIntent();
			flush = EventFlushService.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()) ? i : flush;
		}
		assertNotNull(flush);
		Robolectric.buildService(EventFlushService.class, flush).create().startCommand(0, 1);
		assertTrue(LdwEventDao.getInstance().getBySendGroupByRefer().isEmpty());
		LdwEventDao.getInstance().save(new LdwEvent("w2002", "c1", "t", 2, "phome"));
		home.pause().stop().destroy();
		assertTrue(LdwEventDao.getInstance().getBySendGroupByRefer().isEmpty());
	}

	@Test
	public void serviceConfigArrivingLaterTurnsTheLiveTabOnWithItsDynamicCount() {
		PrefsUtil.saveCommonBooleanPrefs("sp_verify_open", true);
		MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertEquals(3, home.getTabCount());
		assertTrue(home.isVerifyOpen());
		// what ServiceConfigTask saves after the home is up
		PrefsUtil.saveCommonIntPrefs("flag_update_dynamic_count", 2);
		PrefsUtil.saveCommonBooleanPrefs("sp_show_live_tab", true);
		assertEquals(4, home.getTabCount());
		TextView liveTab = tabOf(home, 3);
		assertEquals("直播 2", liveTab.getText().toString());
		// the dynamics are seen (UserDynamicFragment clears the count, then tells the home: 1005)
		PrefsUtil.saveCommonIntPrefs("flag_update_dynamic_count", 0);
		WaquApplication.getInstance().getMainMessageHandler().sendEmptyMessage(1005);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("直播", liveTab.getText().toString());
		home.setCurrentTab(3);
		assertEquals("MainLiveActivity", home.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName());
	}

	private interface ServerBody {
		void run(ApiServer server) throws Exception;
	}

	/** body with a server stand-in of its own, which the app's API host points at; both go after it */
	private static void withServer(ServerBody body) throws Exception {
		ApiServer server = ApiServer.start(0);
		PrefsUtil.saveCommonStringPrefs("url_waqu_api", "http://127.0.0.1:" + server.getPort() + "/");
		WaquAPI.getInstance().reset();
		try {
			body.run(server);
		} finally {
			server.stop();
			PrefsUtil.deleteCommonKey("url_waqu_api");
			WaquAPI.getInstance().reset();
		}
	}

	/** The home asks the server for a newer version, once a day: a newer one is offered */
	@Test
	public void aNewerVersionIsOfferedOnceADay() throws Exception {
		withServer(server -> {
			// this install is older than the server's version 1
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
			Robolectric.buildActivity(MainTabActivity.class).setup();
			for (int i = 0; i < 100 && !offered("新版本: 首页推荐更快"); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(offered("新版本: 首页推荐更快"));
			// the same day's next start does not ask again
			org.robolectric.shadows.ShadowDialog.reset();
			Robolectric.buildActivity(MainTabActivity.class).setup();
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(offered("新版本: 首页推荐更快"));
		});
	}

	/** A topic followed while the home's 订阅 tab was empty fills the tab (the subscription follows the topics) */
	@Test
	public void aTopicFollowedFillsTheEmptySubscriptionTab() throws Exception {
		withServer(server -> {
			signIn("u1003");
			MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
			UserRecommendActivity recommend = (UserRecommendActivity) home.getLocalActivityManager().getCurrentActivity();
			for (int i = 0; i < 200 && ReflectionHelpers.getField(recommend, "mFragments") == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			((ViewPager) recommend.findViewById(R.id.v_view_pager)).setCurrentItem(0);
			HomeRecomFragment subscribed = (HomeRecomFragment) ReflectionHelpers.<BaseFragment[]>getField(recommend, "mFragments")[0];
			// its first load has come back empty: the empty status (1), not the loading one
			for (int i = 0; i < 200 && (subscribed.getView() == null || subscribed.isLoading
					|| ((LoadStatusView) ((ViewGroup) subscribed.getView()).getChildAt(1)).status != 1); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(1, ((LoadStatusView) ((ViewGroup) subscribed.getView()).getChildAt(1)).status);
			RecyclerView list = (RecyclerView) ((ViewGroup) subscribed.getView()).getChildAt(0);
			assertEquals(0, list.getAdapter().getItemCount());
			Topic music = new Topic();
			music.cid = "music";
			TopicLike.doLike(music, false, "test");
			for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotEquals(0, list.getAdapter().getItemCount());
		});
	}

	/** What a guest watched goes with the account that signs in (LoginAction's 110): the server's 历史 lists it */
	@Test
	public void aGuestsHistoryGoesWithTheAccountThatSignsIn() throws Exception {
		withServer(server -> {
			Robolectric.buildActivity(MainTabActivity.class).setup();
			HisVideo watched = new HisVideo();
			watched.wid = "w2003";
			watched.updateTime = System.currentTimeMillis();
			DaoManager.getDao(HisVideoDao.class).save(watched);
			UserInfo guest = Session.getInstance().getCurUserInfo();
			UserInfo user = signIn("u1002");
			Message msg = WaquApplication.getInstance().getMainMessageHandler().obtainMessage(110);
			msg.getData().putSerializable("old_user", guest);
			msg.getData().putSerializable("new_user", user);
			msg.getTarget().dispatchMessage(msg);
			String history = "";
			for (int i = 0; i < 100 && !history.contains("w2003"); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				history = IOUtils.toString(new URL("http://127.0.0.1:" + server.getPort() + "/api/history/play.json?uid=u1002"), "UTF-8");
			}
			assertTrue(history, history.contains("w2003"));
		});
	}

	@Test
	public void imForcingTheUserOfflineLogsOutAndTellsWhy() throws Exception {
		signIn("u1001").bindMobile = "13900000001";
		PrefsUtil.saveCommonBooleanPrefs("sp_show_live_tab", true);
		MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// on the live tab's 动态 page, the account (with its phone) may post
		home.setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		View send = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.iv_send_dynamic);
		assertEquals(View.VISIBLE, send.getVisibility());
		// a topic the account follows, kept on the phone
		Topic music = new Topic();
		music.cid = "music";
		TopicLike.doLike(music, false, "ptopic");
		Field listener = TIMManager.class.getDeclaredField("mUserStatusListener");
		listener.setAccessible(true);
		((TIMUserStatusListener) listener.get(TIMManager.getInstance())).onForceOffline();
		PlayActivityTest.waitFor(() -> !Session.getInstance().isLogined() && !AbstractUserProfile.isChangeUser);
		assertEquals(View.GONE, send.getVisibility());
		// the account's data on the phone went with it (not handed to the next account to sign in)
		assertTrue(TopicDao.getInstance().getLikedTopics().isEmpty());
		assertEquals("您的账号在其他地方登录，如非本人操作请更换密码",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(PrefsUtil.getCommonBooleanPrefs("flag_force_im_off_line", true));
		// the home's duties for the guest: out of IM
		assertNull(TIMManager.getInstance().getLoginUser());
	}

	@Test
	public void imSignsInAgainWhenTheUserSyncsOrAGroupFailsForWantOfIt() {
		MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// a guest is not signed in to IM
		WaquApplication.getInstance().getMainMessageHandler().sendEmptyMessage(1001);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(TIMManager.getInstance().getLoginUser());
		// the user's info synced (SyncUserInfoTask: 1001)
		signIn("u1002");
		WaquApplication.getInstance().getMainMessageHandler().sendEmptyMessage(1001);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("u1002", TIMManager.getInstance().getLoginUser());
		// IM dropped; a live notice's group fails for it (ForeLiveNoticeActivity: 115)
		tearDown();
		shadowOf(Looper.getMainLooper()).idle();
		WaquApplication.getInstance().getMainMessageHandler().sendEmptyMessage(115);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("u1002", TIMManager.getInstance().getLoginUser());
		assertFalse(home.isFinishing());
	}

	@Test
	public void noticesOpenTheChatWithTheirUserAndTheUploadersWorks() throws Exception {
		// a chat notice tapped by a guest: sign in first
		Intent chat = shadowOf(NotificationHelper.getChatPendingIntent("u1002", "老周", null, "ac_chat_content", "pmsg")).getSavedIntent();
		assertEquals(MainTabActivity.class.getName(), chat.getComponent().getClassName());
		// the home is one in its task, but the icon brings back the page left open over it: the notice starts the home
		// as the launcher does, so the icon finds the task it started
		assertEquals(Intent.ACTION_MAIN, chat.getAction());
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
				chat.getComponent(), 0).launchMode);
		MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class, chat).setup().get();
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginControllerActivity.class.getName(), login.getComponent().getClassName());
		// signed in there: the chat
		signIn("u1003");
		shadowOf(home).receiveResult(login, android.app.Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ChatDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// signed in, the app not running (IM not in yet): the chat with that user, once IM is in
		signIn("u1001");
		ImLoginManager.getInstance().logoutIm();
		shadowOf(Looper.getMainLooper()).idle();
		home = Robolectric.buildActivity(MainTabActivity.class, chat).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("u1002", ((UserInfo) opened.getSerializableExtra("extra_im_user")).uid);
		// an upload notice of the signed-in user's video: the uploader's works
		UploadingVideo video = new UploadingVideo();
		video.uid = "u1001";
		video.title = "街头吉他";
		Intent upload = shadowOf(UploadNotification.build(RuntimeEnvironment.getApplication(), video, true, "pupload").contentIntent).getSavedIntent();
		home = Robolectric.buildActivity(MainTabActivity.class, upload).setup().get();
		assertEquals(MyWorkRoomActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** Whether a dialog shown so far says message. */
	private static boolean offered(String message) {
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (dialog instanceof android.app.AlertDialog && message.equals(String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage()))) {
				return true;
			}
		}
		return false;
	}

	private static TextView tabOf(MainTabActivity home, int index) {
		LinearLayout root = (LinearLayout) ((android.view.ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		return (TextView) ((LinearLayout) root.getChildAt(1)).getChildAt(index);
	}

	/** Rebuilt by the system (a language change, or the app restored after it was killed), the home shows the tab it showed */
	@Test
	public void aRebuiltHomeComesBackOnItsTab() {
		ActivityController<MainTabActivity> home = Robolectric.buildActivity(MainTabActivity.class).setup();
		tabOf(home.get(), 2).performClick();
		home.recreate();
		assertEquals("UserSnapActivity", home.get().getLocalActivityManager().getCurrentActivity().getClass().getSimpleName());
		assertTrue(tabOf(home.get(), 2).isSelected());
	}

	/** Rebuilt by the system, the written forms keep what was typed: 发动态, 身份认证, 申请主播 and 意见反馈 */
	@Test
	public void theFormsKeepWhatWasTypedWhenRebuilt() throws Exception {
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cat.png");
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// a device network has a type name, as on a phone (意见反馈 reads it)
		android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		for (Class<? extends Activity> form : Arrays.asList(UploadDynamicActivity.class,
				PgcUserIdentiActivity.class,
				ApplyForAnchorActivity.class, FeedbackCenterActivity.class)) {
			ActivityController<? extends Activity> page = Robolectric.buildActivity(form,
					new Intent(RuntimeEnvironment.getApplication(), form).putExtra("pic_path", pic.getPath())).setup();
			List<EditText> boxes = boxesOf(page.get().getWindow().getDecorView(), new ArrayList<EditText>());
			for (int i = 0; i < boxes.size(); i++) {
				boxes.get(i).setText("第" + i + "行");
			}
			page.recreate();
			boxes = boxesOf(page.get().getWindow().getDecorView(), new ArrayList<EditText>());
			assertFalse(form.getName(), boxes.isEmpty());
			for (int i = 0; i < boxes.size(); i++) {
				assertEquals(form.getName(), "第" + i + "行", boxes.get(i).getText().toString());
			}
		}
	}

	private static List<EditText> boxesOf(View view, List<EditText> boxes) {
		if (view instanceof EditText) {
			boxes.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				boxesOf(((ViewGroup) view).getChildAt(i), boxes);
			}
		}
		return boxes;
	}

	/** A turn of the phone rebuilds no page, so what is typed or chosen stays: the pages stand upright, but for the
	 * players and the share page, which turn themselves, and the card laid over the room */
	@Test
	public void thePagesStandUpright() throws Exception {
		for (ActivityInfo page : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
				RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			if (!page.name.matches(".*(PlayerActivity|BlutoothShareActivity|LivePortraitActivity)")) {
				assertEquals(page.name, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.screenOrientation);
			}
		}
	}
}
