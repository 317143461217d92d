/*
 * Robolectric tests for PersonalCenterActivity, the person page opened with an anchorId extra, run
 * against a local ApiServer stub that is started for each test. Most tests treat the header's fans
 * layout existing as the sign that the page has loaded, and the opened helper waits for that for a
 * given uid. Some state is set up by calling the stub's HTTP endpoints directly before a page
 * opens, so the page finds follows or playlist followers made elsewhere. The title bar's 私信 action
 * is reached by reflection, and messageOpensTheChat checks that it ends in the chat page.
 */
package com.belvilor.android.general_video.live.selfmedia.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.im.activity.ApplyAttendActivity;
import com.belvilor.android.general_video.im.activity.ChatDetailActivity;
import com.belvilor.android.general_video.ui.activitys.PhotoViewPagerActivity;
import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.live.selfmedia.adapter.PersonalDynamicAdapter;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

	/**
	 * The failed-load test restarts the server and reassigns this field.
	 */
	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** 达人主页: a tap on the fans count opens the user's fans */
	@Test
	public void theFansCountOpensTheUsersFans() throws Exception {
		SignIn.as("u1003");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class).putExtra("anchorId", "u1001");
		PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
		// findViewById returns null until the header layout exists, so this polls for up to about
		// 5 s.
		for (int i = 0; i < 500 && activity.findViewById(R.id.llayout_anchor_fans) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// her star grade (3) has its own mark
		assertEquals(R.drawable.ic_star_grade_3, shadowOf(((ImageView) activity.findViewById(R.id.img_star_level)).getDrawable()).getCreatedFromResId());
		// The tap must start the fans page with the anchor's uid as its extra.
		Tap.on(activity.findViewById(R.id.llayout_anchor_fans));
		Intent fans = shadowOf(activity).getNextStartedActivity();
		assertEquals(LiveUserFansActivity.class.getName(), fans.getComponent().getClassName());
		assertEquals("u1001", fans.getStringExtra("uid"));
		// the dynamics strip, newest first
		View strip = ReflectionHelpers.getField(activity, "mDynamicView");
		// The strip's adapter is read by reflection, and its first item must be the newest trend,
		// t6004.
		assertEquals("t6004", ReflectionHelpers.<PersonalDynamicAdapter>getField(strip, "mDynamicAdapter").getList().get(0).trend.trId);
	}

	/** Her album: a tap on her photo opens the big pictures at it, and a tap on the picture closes them */
	@Test
	public void aTappedPhotoOpensTheAlbumAtIt() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class).putExtra("anchorId", "u1001");
		PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
		GridView album = (GridView) activity.findViewById(R.id.gv_photo_album);
		// No one is signed in here; the loop waits until the album holds at least two photos.
		for (int i = 0; i < 500 && album.getAdapter().getCount() < 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Clicking position 1, the second photo, means the pager must open on index 1.
		album.performItemClick(null, 1, 1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoViewPagerActivity.class.getName(), opened.getComponent().getClassName());
		PhotoViewPagerActivity photos = Robolectric.buildActivity(PhotoViewPagerActivity.class, opened).setup().get();
		// The pager is taken as the first child of the content view.
		ViewPager pager = (ViewPager) ((ViewGroup) photos.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// A tap on the shown picture finishes the photo activity.
		Tap.on(pager.getChildAt(0));
		assertTrue(photos.isFinishing());
	}

	/** 私信 to a user who follows the viewer: the follow it makes first makes them friends, and their chat opens */
	@Test
	public void messagingAFollowerOpensTheChat() throws Exception {
		// u1002 follows u1003 on the stub first, so the follow u1003 makes later makes them
		// friends.
		new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/user/attend.json?uid=u1002&auid=u1003").openStream().close();
		// a guest is asked to sign in first
		PersonalCenterActivity guests = Robolectric.buildActivity(PersonalCenterActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), PersonalCenterActivity.class).putExtra("anchorId", "u1002")).setup().get();
		for (int i = 0; i < 500 && guests.findViewById(R.id.llayout_anchor_fans) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Tapping 私信 with no one signed in starts the login page.
		ReflectionHelpers.<BaseTitleBar>getField(guests, "mTitleBar").mAction.performClick();
		assertEquals(LoginControllerActivity.class.getName(), shadowOf(guests).getNextStartedActivity().getComponent().getClassName());
		SignIn.as("u1003");
		// Logs u1003 into IM before the chat is tried.
		ImLoginManager.getInstance().loginIm("u1003", "");
		messageOpensTheChat(opened("u1002"));
	}

	/** An owner's 趣单 card on the person page: its plays and followers, as the playlist's own pages count them */
	@Test
	public void thePlaylistCardCountsItsPlaysAndFollowers() throws Exception {
		// Gives playlist p3001 one follower, which the card must show as 1收藏.
		new URL("http://127.0.0.1:" + mServer.getPort() + "/api/playlist/attend.json?uid=u1002&qdid=p3001").openStream().close();
		SignIn.as("u1003");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class).putExtra("anchorId", "u1003");
		PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
		// The card field stays null until the page has built it, so this polls by reflection.
		for (int i = 0; i < 500 && ReflectionHelpers.getField(activity, "mSmallPlayListView") == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View card = ReflectionHelpers.getField(activity, "mSmallPlayListView");
		assertTrue(((TextView) card.findViewById(R.id.tv_play_count)).getText().toString().contains(" · 1收藏 · "));
		// her mount's enter effect: a strip across the page, inside its margins
		shadowOf(Looper.getMainLooper()).idle();
		int width = com.belvilor.android.framework.utils.ScreenUtil.getScreenWidth(activity);
		// The expected width is the screen width less the padding on each side. For example, a
		// 1080 px screen with 45 px padding gives 1080 - 90 = 990 px.
		assertEquals(width - 2 * activity.getResources().getDimensionPixelSize(R.dimen.global_padding_15), activity.findViewById(R.id.img_enter_bg).getWidth());
	}

	/** 达人主页的关注: 按钮成了已关注, 服务端记下, 再打开时她的粉丝多了一个 */
	@Test
	public void theFollowButtonFollowsAndTheFansCountGrows() throws Exception {
		SignIn.as("u1003");
		PersonalCenterActivity activity = opened("u1001");
		// The fans count before the follow; after the follow and a fresh load it must read 121.
		assertEquals("120", ((TextView) activity.findViewById(R.id.tv_fans_count)).getText().toString());
		final TextView follow = (TextView) activity.findViewById(R.id.tv_attend_btn);
		assertEquals(activity.getString(R.string.app_btn_attend), follow.getText().toString());
		Tap.on(follow);
		// Polls for up to about 5 s until the button shows the followed label.
		for (int i = 0; i < 500 && !activity.getString(R.string.app_btn_attended).equals(follow.getText().toString()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(activity.getString(R.string.app_btn_attended), follow.getText().toString());
		PersonalCenterActivity again = opened("u1001");
		assertEquals("121", ((TextView) again.findViewById(R.id.tv_fans_count)).getText().toString());
		assertEquals(activity.getString(R.string.app_btn_attended), ((TextView) again.findViewById(R.id.tv_attend_btn)).getText().toString());
	}

	/** A follow made on another page of a user who follows the viewer (here her page opened again over it) makes this page's 私信 open their chat */
	@Test
	public void aFollowMadeOnAnotherPageLetsThisPageMessageTheFriend() throws Exception {
		// u1001 follows u1003 on the stub before any page opens.
		new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/user/attend.json?uid=u1001&auid=u1003").openStream().close();
		SignIn.as("u1003");
		ImLoginManager.getInstance().loginIm("u1003", "");
		// Two pages for u1001 are opened. The follow is tapped on the upper page, and the lower
		// page must pick it up without being reopened.
		PersonalCenterActivity below = opened("u1001");
		Tap.on(opened("u1001").findViewById(R.id.tv_attend_btn));
		final TextView follow = (TextView) below.findViewById(R.id.tv_attend_btn);
		// Waits for the lower page's button, which changes only if the follow made on the other
		// page reaches it.
		for (int i = 0; i < 500 && !below.getString(R.string.app_btn_attended).equals(follow.getText().toString()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		messageOpensTheChat(below);
	}

	/** 私信 on a page whose load failed (the network gone, then back): the follow it makes first goes through, and she is asked to be friends */
	@Test
	public void messagingFromAPageThatFailedToLoadFollowsFirst() throws Exception {
		SignIn.as("u1003");
		// The viewer signs in first, then the server is stopped so the page load fails.
		mServer.stop();
		PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), PersonalCenterActivity.class).putExtra("anchorId", "u1001")).setup().get();
		LoadStatusView status = ReflectionHelpers.getField(activity, "mStatusView");
		// Waits until the status view reaches 4, the value this test expects after the failed
		// load.
		for (int i = 0; i < 500 && status.status != 4; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(4, status.status);
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		// With the server back, 私信 follows first. Here u1001 does not follow u1003, so the apply
		// page opens instead of the chat.
		ReflectionHelpers.<BaseTitleBar>getField(activity, "mTitleBar").mAction.performClick();
		Intent apply = null;
		// getNextStartedActivity returns null until an activity start is queued, so the loop keeps
		// idling until one appears.
		for (int i = 0; i < 500 && (apply = shadowOf(activity).getNextStartedActivity()) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(ApplyAttendActivity.class.getName(), apply.getComponent().getClassName());
	}

	/** The page's 私信 opens the chat. */
	private static void messageOpensTheChat(PersonalCenterActivity page) throws InterruptedException {
		// Clicks the title bar action and polls for up to about 5 s for the activity it starts.
		ReflectionHelpers.<BaseTitleBar>getField(page, "mTitleBar").mAction.performClick();
		Intent chat = null;
		for (int i = 0; i < 500 && (chat = shadowOf(page).getNextStartedActivity()) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
	}

	/** The person page of uid, once its header is loaded. */
	private static PersonalCenterActivity opened(String uid) throws InterruptedException {
		// Loads the page for uid and waits up to about 5 s for the header. The activity is
		// returned even if the wait runs out.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class).putExtra("anchorId", uid);
		PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
		for (int i = 0; i < 500 && activity.findViewById(R.id.llayout_anchor_fans) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}
}
