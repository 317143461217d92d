/*
 * Exercises UserDynamicActivity, DynamicMessageListActivity and DynamicMsgTipView against a local
 * ApiServer. The tests sign users in through Session and open users' dynamic lists. They tap
 * cards' praise, picture, cover and delete controls, then check the started intents, later page
 * loads and message lists. waitFor polls for a non-null result, find searches the view tree for
 * the first view of a type, and tap scrolls the list so a control is on screen before tapping it.
 * Praises, comments and deletions made on the server carry through the later steps of a test, so
 * the order of steps within each test matters.
 */
package com.belvilor.android.general_video.dynamic.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.dynamic.card.CardPlaybackItemView;
import com.belvilor.android.general_video.dynamic.content.DynamicMessage;
import com.belvilor.android.general_video.dynamic.model.DynamicInfo;
import com.belvilor.android.general_video.dynamic.view.DynamicMessageItemView;
import com.belvilor.android.general_video.dynamic.view.DynamicMsgTipView;
import com.belvilor.android.general_video.dynamic.view.DynamicPicTextView;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.UserDynamicActivity;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DynamicFeedTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Signs in as the given uid, with the other user fields taken from UserUtil's default user
	 * info.
	 */
	private static void login(String uid) {
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = uid;
		Session.getInstance().login(user);
	}

	/**
	 * Polls up to 300 × 20 ms = 6 s, idling the main looper before each call; it returns null on
	 * timeout, so callers either assert the result or fail when they use it.
	 */
	private static <T> T waitFor(Callable<T> found) throws Exception {
		T t = null;
		for (int i = 0; i < 300 && t == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			t = found.call();
		}
		return t;
	}

	private static DynamicPicTextView find(View v) {
		return find(v, DynamicPicTextView.class);
	}

	/**
	 * Depth-first and pre-order: a view is tested before its children, and children are searched
	 * in index order, so the first match in that order wins; returns null when nothing matches.
	 */
	private static <V extends View> V find(View v, Class<V> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V d = find(((ViewGroup) v).getChildAt(i), type);
				if (d != null) {
					return d;
				}
			}
		}
		return null;
	}

	/** Scrolls the list, as a finger does, until the card's control is on the screen, and taps it. */
	private static void tap(View v) {
		ListView list = find(v.getRootView(), ListView.class);
		int[] at = new int[2];
		int[] listAt = new int[2];
		v.getLocationInWindow(at);
		list.getLocationInWindow(listAt);
		// Scrolls by how far the control's bottom lies below the list's bottom; for example, a
		// control at y 900 with height 60 in a list at y 100 with height 800 scrolls by 60.
		// Math.max keeps it from scrolling back when the control is already inside.
		list.scrollListBy(Math.max(0, at[1] + v.getHeight() - listAt[1] - list.getHeight()));
		Tap.on(v);
	}

	/**
	 * Each call builds a fresh page for the uid, which loads its own copy of the list from the
	 * server.
	 */
	private static UserDynamicActivity dynamicsOf(String uid) {
		Anchor anchor = new Anchor();
		anchor.uid = uid;
		anchor.nickName = uid;
		return Robolectric.buildActivity(UserDynamicActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				UserDynamicActivity.class).putExtra("anchor", anchor)).setup().get();
	}

	/** The message tip shown again while it slides out stays shown */
	@Test
	public void theMessageTipShownWhileItSlidesOutStaysShown() {
		DynamicMsgTipView tip = new DynamicMsgTipView(Robolectric.buildActivity(Activity.class).setup().get());
		// Starting the hide and then fetching the first frame's transformation puts the slide-out
		// in progress before the show is requested.
		tip.animHideView();
		// the slide-out's first frame
		tip.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
		tip.animShowView();
		assertEquals(View.VISIBLE, tip.getVisibility());
	}

	/** On 她的动态, a guest's 赞 asks for a sign-in; signed in (as u1003, who praised 今晚的妆 before), the list shows it praised */
	@Test
	public void aSignInFromACardsPraiseShowsTheUsersPraise() throws Exception {
		new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/dynamic/praise.json?uid=u1003&rid=t6004&type=dynamic").openStream().close();
		final UserDynamicActivity page = dynamicsOf("u1001");
		tap(waitFor(() -> find(page.getWindow().getDecorView())).findViewById(R.id.tv_praise_count));
		SignIn.byQq(page);
		// The lambda returns the page only as a non-null marker once the card's dynamic reads as
		// liked.
		assertNotNull(waitFor(() -> ReflectionHelpers.<DynamicInfo>getField(find(page.getWindow().getDecorView()), "mDynamicInfo").tuwen.liked ? page : null));
	}

	@Test
	public void praiseNeedsSignInReachesTheAuthorsMessagesAndTheAuthorDeletes() throws Exception {
		// a video dynamic with no live (阿青's t6003) shows no 删除, which could do nothing
		final UserDynamicActivity noLive = dynamicsOf("u1003");
		// The first playback card on u1003's list is expected to have its delete control hidden.
		assertEquals(View.GONE, waitFor(() -> find(noLive.getWindow().getDecorView(), CardPlaybackItemView.class)).findViewById(R.id.iv_video_delete).getVisibility());
		// a guest's praise asks for sign-in first
		final UserDynamicActivity guest = dynamicsOf("u1001");
		tap(waitFor(() -> find(guest.getWindow().getDecorView())).findViewById(R.id.tv_praise_count));
		// A guest's tap starts LoginControllerActivity instead of sending a praise.
		assertEquals(LoginControllerActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		login("u1002");
		final UserDynamicActivity other = dynamicsOf("u1001");
		// a copy loaded before the praise, as a detail page's is, praised again: it stays praised
		final UserDynamicActivity copy = dynamicsOf("u1001");
		DynamicPicTextView copied = waitFor(() -> find(copy.getWindow().getDecorView()));
		// Checking the scan count confirms the copy's card has been bound before it is used.
		assertEquals("36人看过", ((TextView) copied.findViewById(R.id.tv_scan_count)).getText().toString());
		tap(waitFor(() -> find(other.getWindow().getDecorView())).findViewById(R.id.tv_praise_count));
		// the praise is sent as u1002 before anyone else signs in
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Praising the stale copy must not undo the first praise; the reloaded page below must
		// still show it liked.
		tap(copied.findViewById(R.id.tv_praise_count));
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// a comment too: the card shows it with its writer's level
		new java.net.URL("http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/api/comment/send.json?uid=u1002&type=dynamic&rid=t6004&content=%E5%A5%BD").openStream().close();
		final UserDynamicActivity reloaded = dynamicsOf("u1001");
		DynamicPicTextView card = waitFor(() -> find(reloaded.getWindow().getDecorView()));
		assertTrue(ReflectionHelpers.<DynamicInfo>getField(card, "mDynamicInfo").tuwen.liked);
		// The reloaded card shows the latest comment's writer level, from the comment sent just
		// above.
		assertEquals("Lv.8", ((android.widget.TextView) card.findViewById(R.id.tv_my_level)).getText().toString());

		// the author sees the praise in their dynamic messages
		login("u1001");
		final DynamicMessageListActivity msgs = Robolectric.buildActivity(DynamicMessageListActivity.class).setup().get();
		// Returns the first DynamicMessage among the list's items, skipping items of other types.
		DynamicMessage praise = waitFor(() -> {
			ListView list = (ListView) msgs.findViewById(R.id.slv_msg);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i) instanceof DynamicMessage) {
					return (DynamicMessage) list.getAdapter().getItem(i);
				}
			}
			return null;
		});
		assertEquals("u1002", praise.uid);
		assertEquals("t6004", praise.rid);

		// the author deletes it: gone from the next list
		final UserDynamicActivity mine = dynamicsOf("u1001");
		// Loaded before the deletion, so this page still lists the dynamic when it is deleted
		// again from here.
		final UserDynamicActivity stale = dynamicsOf("u1001");
		tap(waitFor(() -> find(mine.getWindow().getDecorView())).findViewById(R.id.iv_dynamic_delete));
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_sure).performClick();
		// The success toast is the signal that the deletion's answer has arrived.
		assertNotNull(waitFor(() -> "动态删除成功".equals(ShadowToast.getTextOfLatestToast()) ? Boolean.TRUE : null));
		// a page that still lists it deletes it too
		ShadowToast.reset();
		tap(waitFor(() -> find(stale.getWindow().getDecorView())).findViewById(R.id.iv_dynamic_delete));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertNotNull(waitFor(() -> "动态删除成功".equals(ShadowToast.getTextOfLatestToast()) ? Boolean.TRUE : null));
		// After its own deletion succeeds, the stale page no longer shows the picture card.
		assertNull(find(stale.getWindow().getDecorView()));
		final UserDynamicActivity after = dynamicsOf("u1001");
		// its video dynamic (t6001) stays, with its own 删除 for the author
		waitFor(() -> find(after.getWindow().getDecorView(), CardPlaybackItemView.class));
		assertEquals(View.VISIBLE, find(after.getWindow().getDecorView(), CardPlaybackItemView.class).findViewById(R.id.iv_video_delete).getVisibility());
		assertNull(find(after.getWindow().getDecorView()));
		// the messages of the deleted dynamic go with it: the list loads, empty
		final DynamicMessageListActivity again = Robolectric.buildActivity(DynamicMessageListActivity.class).setup().get();
		LoadStatusView status = (LoadStatusView) again.findViewById(R.id.lsv_status);
		// waitFor keeps polling while the status is 0, since 0 maps to null; the test expects the
		// value 1 once it changes.
		assertEquals(1, (int) waitFor(() -> status.status == 0 ? null : status.status));
	}

	/** 她自己的动态列表: 点图文动态的图进详情, 点回放卡片播它的视频; 她的删除回放, 确认后删掉回放 (再打开列表没有它) */
	@Test
	public void aPictureOpensItsDetailAndTheAuthorsReplayPlaysAndDeletes() throws Exception {
		login("u1001");
		final UserDynamicActivity mine = dynamicsOf("u1001");
		// Tapping the picture starts DynamicDetailActivity with the tapped dynamic passed whole
		// under extra_dynamic.
		tap(waitFor(() -> find(mine.getWindow().getDecorView())).findViewById(R.id.iv_dynamic_pic));
		Intent detail = shadowOf(mine).getNextStartedActivity();
		assertEquals(DynamicDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("t6004", ((DynamicInfo) detail.getSerializableExtra("extra_dynamic")).trId);
		// her replay (t6001, of l5001): its cover plays the replay's video
		final ListView list = find(mine.getWindow().getDecorView(), ListView.class);
		CardPlaybackItemView replay = waitFor(() -> {
			// Each poll scrolls half a list height until a playback card has been bound into the
			// list.
			list.scrollListBy(list.getHeight() / 2);
			return find(list, CardPlaybackItemView.class);
		});
		tap(replay.findViewById(R.id.iv_video_cover));
		Intent play = shadowOf(mine).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("w2003", ((Video) play.getSerializableExtra("video")).wid);
		// 删除回放, confirmed
		tap(replay.findViewById(R.id.iv_video_delete));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertNotNull(waitFor(() -> "动态删除成功".equals(ShadowToast.getTextOfLatestToast()) ? Boolean.TRUE : null));
		final UserDynamicActivity after = dynamicsOf("u1001");
		waitFor(() -> find(after.getWindow().getDecorView()));
		// The freshly loaded list has its picture card but no playback card.
		assertNull(find(after.getWindow().getDecorView(), CardPlaybackItemView.class));
	}

	/** A dynamic message with a rid but no trend type (neither 图文 nor video): its tap opens nothing */
	@Test
	public void aMessageWithoutATrendTypeIgnoresItsTap() throws Exception {
		// A praise is recorded on the server so that u1001's message list has at least one item.
		new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/dynamic/praise.json?uid=u1002&rid=t6004&type=dynamic").openStream().close();
		login("u1001");
		final DynamicMessageListActivity msgs = Robolectric.buildActivity(DynamicMessageListActivity.class).setup().get();
		DynamicMessageItemView card = waitFor(() -> find(msgs.getWindow().getDecorView(), DynamicMessageItemView.class));
		// Clearing trendType on the bound message leaves it with a rid but no type.
		ReflectionHelpers.<DynamicMessage>getField(card, "mDynamicMessage").trendType = null;
		tap(card);
		// A null next intent shows that the tap started no activity.
		assertNull(shadowOf(msgs).getNextStartedActivity());
	}
}
