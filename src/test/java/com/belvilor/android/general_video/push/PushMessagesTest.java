package com.belvilor.android.general_video.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.AppStart;
import com.belvilor.android.general_video.live.selfmedia.activity.LiveUserFansActivity;
import com.belvilor.android.general_video.snap.ui.SnapPlayActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.MainActivity;
import com.belvilor.android.general_video.ui.MainTabActivity;
import com.belvilor.android.general_video.ui.MyMsgActivity;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.PlayListDetailActivity;
import com.belvilor.android.stubs.ApiServer;
import com.igexin.sdk.PushManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import static com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: a message given to the push stand-in, the local and the pulled pushes, each notified; a tap opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

	private static ApiServer sServer;

	@BeforeClass
	public static void startServer() {
		sServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop();
	}

	@Test
	public void aPushedVideoIsNotifiedAndItsTapPlaysIt() throws Exception {
		signIn();
		AppStart.launch();
		push("{\"action\":\"ac_play\",\"title\":\"新视频\",\"content\":\"街头吉他\",\"wid\":\"w2002\",\"pid\":\"p3002\"}");
		Notification n = lastNotification();
		assertEquals("新视频", shadowOf(n).getContentTitle().toString());
		Intent play = open(shadowOf(n.contentIntent).getSavedIntent());
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("w2002", ((Video) play.getSerializableExtra("video")).wid);
		assertEquals("p3002", ((Video) play.getSerializableExtra("video")).playlist);
		// the page plays it, its playlist's copy (title and addresses) in place of the bare wid
		PlayActivity page = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
		for (int i = 0; i < 100 && !page.mWrapPlayer.getVideoView().isPlaying(); i++) {
			// its pre-roll first
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		}
		assertEquals("街头吉他", page.getCurVideo().title);
		assertTrue(page.mWrapPlayer.getVideoView().isPlaying());
	}

	/** Each action of a message opens its own screen; my fans ask a guest to sign in first; a video message without its video opens nothing; a payload that is no JSON object is dropped. */
	@Test
	public void eachMessageActionOpensItsScreen() throws Exception {
		signIn();
		AppStart.launch();
		push("ac_play w2002");
		assertTrue(notifications().isEmpty());
		assertNull(tapOn("{\"action\":\"ac_play\"}"));
		assertEquals(PlayListDetailActivity.class.getName(), tapOn("{\"action\":\"ac_pgc_msg\",\"pid\":\"p1\"}"));
		assertEquals(MyMsgActivity.class.getName(), tapOn("{\"action\":\"ac_comment_me\"}"));
		// that home rebuilt (the phone turned) opens them no second time
		ActivityController<MainTabActivity> home = Robolectric.buildActivity(MainTabActivity.class, shadowOf(lastNotification().contentIntent).getSavedIntent()).setup();
		while (shadowOf(home.get()).getNextStartedActivity() != null) {
		}
		home.recreate();
		for (Intent next; (next = shadowOf(home.get()).getNextStartedActivity()) != null; ) {
			assertNotEquals(MyMsgActivity.class.getName(), next.getComponent().getClassName());
		}
		assertEquals(SnapPlayActivity.class.getName(), tapOn("{\"action\":\"ac_push_snap\",\"snap\":{\"qudianId\":\"q1\"}}"));
		assertEquals(LiveUserFansActivity.class.getName(), tapOn("{\"action\":\"ac_push_fans\"}"));
		Session.getInstance().logout();
		assertEquals(LoginControllerActivity.class.getName(), tapOn("{\"action\":\"ac_push_fans\"}"));
	}

	/** The start sets the hourly pull alarm; at the pull hour the newest pushed day's video is notified, at another nothing. */
	@Test
	public void thePullAtItsHourNotifiesThePushedVideo() throws Exception {
		AppStart.launch();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm pull = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent i = shadowOf(alarm.operation).getSavedIntent();
			pull = "com.belvilor.android.general_video.WaquPullReceiver".equals(i.getAction()) ? alarm : pull;
		}
		int before = notifications().size();
		PrefsUtil.saveCommonIntPrefs("sp_p_h_o_d", (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24);
		pull.operation.send();
		settle();
		assertEquals(before, notifications().size());

		PrefsUtil.saveCommonIntPrefs("sp_p_h_o_d", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		pull.operation.send();
		waitFor(() -> notifications().size() > before);
		Intent tap = shadowOf(lastNotification().contentIntent).getSavedIntent();
		assertEquals("街头吉他", shadowOf(lastNotification()).getContentTitle().toString());
		assertEquals("ac_play", tap.getStringExtra("notification_action_key"));
		assertEquals("w2002", tap.getStringExtra("notification_extra_wid"));
		// its tap plays the pulled video itself
		Intent play = open(tap);
		assertTrue(((Video) play.getSerializableExtra("video")).urls.get(0).url.endsWith("/media/w2002.mp4"));

		// the next pull (the next day's hour) finds no newer day: no second notice of it
		int notified = notifications().size();
		pull.operation.send();
		settle();
		assertEquals(notified, notifications().size());
	}

	/** Long enough for a pull's answer from the stand-in to come back. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Off Wi-Fi a downloaded video not yet seen is offered; its tap hands it to MainActivity. On Wi-Fi nothing. */
	@Test
	public void offWifiADownloadedVideoIsOffered() throws Exception {
		AppStart.launch();
		ZeromVideo video = new ZeromVideo();
		video.wid = "w2001";
		video.title = "猫咪";
		video.downloadStatus = DownloadableVideo.STATUS_DOWNLOADED;
		ZeromVideoDao.getInstance().save(video);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		int before = notifications().size();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, notifications().size());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("猫咪", shadowOf(lastNotification()).getContentText().toString());
		Intent main = open(shadowOf(lastNotification().contentIntent).getSavedIntent());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("w2001", main.getStringExtra("notification_extra"));

		// the next change off wifi (the data dropping) offers it no second time
		int offered = notifications().size();
		shadowOf(cm).setActiveNetworkInfo(null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(offered, notifications().size());
	}

	private static void signIn() {
		UserInfo user = new UserInfo();
		user.uid = "u1001";
		Session.getInstance().login(user);
	}

	private static void push(String payload) {
		((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		assertTrue(PushManager.getInstance().transmit("t1", payload.getBytes(StandardCharsets.UTF_8)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen that a tap on the notification of payload opens. */
	private static String tapOn(String payload) {
		push(payload);
		Intent opened = open(shadowOf(lastNotification().contentIntent).getSavedIntent());
		return opened == null ? null : opened.getComponent().getClassName();
	}

	/** The home that a notification's tap opens, and what it starts. */
	private static Intent open(Intent tap) {
		assertEquals(MainTabActivity.class.getName(), tap.getComponent().getClassName());
		MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class, tap).setup().get();
		Intent next;
		while ((next = shadowOf(home).getNextStartedActivity()) != null) {
			if (!next.getComponent().getClassName().startsWith(MainTabActivity.class.getPackage().getName() + ".User")) {
				return next;
			}
		}
		return null;
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static Notification lastNotification() {
		List<Notification> all = notifications();
		assertTrue(all.size() > 0);
		return all.get(all.size() - 1);
	}
}
