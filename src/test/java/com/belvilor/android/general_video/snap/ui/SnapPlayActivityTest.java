/*
 * Opens SnapPlayActivity with a Snap in its intent extras against a per-test ApiServer and checks
 * what the page makes of the server's answers. The checks cover playback across pause and resume,
 * the source title, related snaps, praise and taking it back, topic and source navigation, and the
 * toast for a snap that fails to load. Most steps finish on the main looper after a server reply,
 * so the file's own waitFor polls between checks. The tests pass snaps by qudianId and rely on the
 * server's data for them: s4001 is cut from w2001 and has two related snaps, s4999 fails to load.
 */
package com.belvilor.android.general_video.snap.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.TopicVideosActivity;
import com.belvilor.android.general_video.ui.extendviews.ExtendVideoView;
import com.belvilor.android.general_video.ui.extendviews.LinearListView;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SnapPlayActivityTest {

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
	 * Polls up to 300 times, sleeping 20 ms and draining the main looper each round, so it gives
	 * up after about 6 s without failing; the assertion that follows reports a timeout.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void playsTheSnapWithItsSourceTopicsRelatedSnapsAndPraise() throws Exception {
		Snap snap = new Snap();
		snap.qudianId = "s4001";
		snap.title = "我家猫会开门";
		// The topic list is set up front so the topics row has one entry to click later.
		snap.topics = new ArrayList<Topic>();
		Topic topic = new Topic();
		topic.cid = "funny";
		topic.name = "搞笑";
		snap.topics.add(topic);
		// The controller is kept, not just the activity, so the test can drive pause and resume.
		org.robolectric.android.controller.ActivityController<SnapPlayActivity> page = Robolectric.buildActivity(SnapPlayActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SnapPlayActivity.class).putExtra("snap", snap).putExtra("position", 3)).setup();
		final SnapPlayActivity activity = page.get();
		final RecyclerView relate = (RecyclerView) activity.findViewById(R.id.rv_relate_snaps);
		final ExtendVideoView video = (ExtendVideoView) activity.findViewById(R.id.snap_video_view);
		// Both the related list and playback start only after server answers, so one wait covers
		// both.
		waitFor(() -> relate.getAdapter().getItemCount() > 0 && video.isPlaying());
		assertTrue(video.isPlaying());
		// left (for its source video) it stops, back it goes on
		page.pause();
		assertFalse(video.isPlaying());
		page.resume();
		assertTrue(video.isPlaying());
		assertEquals("我家猫会开门", ((TextView) activity.findViewById(R.id.tv_video_title)).getText().toString());
		// cut from w2001: the source row names it
		assertEquals("猫咪开门", ((TextView) activity.findViewById(R.id.tv_snap_source_title)).getText().toString());
		// The server answers s4001 with two related snaps.
		assertEquals(2, relate.getAdapter().getItemCount());

		TextView praise = (TextView) activity.findViewById(R.id.tv_snap_praise);
		praise.performClick();
		// The count label changes right after the click, without waiting; the toast comes later,
		// after the server answers.
		assertEquals(activity.getString(R.string.snap_praised, 1), praise.getText().toString());
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// Cleared so the next wait only sees a toast from the second page.
		ShadowToast.reset();
		// opened again from a list loaded before the praise: its 赞 is taken, not refused
		Snap listed = new Snap();
		listed.qudianId = "s4001";
		SnapPlayActivity again = Robolectric.buildActivity(SnapPlayActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SnapPlayActivity.class).putExtra("snap", listed)).setup().get();
		// The second page holds only the id, yet its tap must still go through as a praise.
		again.findViewById(R.id.tv_snap_praise).performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());

		// a topic opens its videos
		LinearListView topics = (LinearListView) activity.findViewById(R.id.llv_snap_topics);
		// The topics row's children are its topic entries; the first is 搞笑, set above.
		topics.getChildAt(0).performClick();
		assertEquals(TopicVideosActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// a related snap plays in place; the first snap's source row goes until the new one's answer
		relate.measure(0, 0);
		relate.layout(0, 0, 1000, 300);
		relate.findViewHolderForAdapterPosition(0).itemView.performClick();
		// Checked right after the click and before any wait, because the row is hidden at once and
		// stays hidden until the new snap's answer.
		assertEquals(View.GONE, activity.findViewById(R.id.rlayout_snap_source).getVisibility());
		// Polls until the title moves away from the first snap's, then checks it is the related
		// snap's.
		waitFor(() -> !"我家猫会开门".equals(((TextView) activity.findViewById(R.id.tv_video_title)).getText().toString()));
		assertEquals("一段弹唱", ((TextView) activity.findViewById(R.id.tv_video_title)).getText().toString());
	}

	@Test
	public void aDeletedSnapSaysItCannotLoad() throws Exception {
		Snap gone = new Snap();
		gone.qudianId = "s4999";
		SnapPlayActivity page = Robolectric.buildActivity(SnapPlayActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SnapPlayActivity.class).putExtra("snap", gone)).setup().get();
		// Any toast ends the wait; the next line checks it is the load-failure text.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("快拍加载失败", ShadowToast.getTextOfLatestToast());
		// with no source video known, its row (whose tap opens that video) is not shown
		assertEquals(View.GONE, page.findViewById(R.id.rlayout_snap_source).getVisibility());
	}

	/** The snap's 来自 row (the video it was cut from) plays that video */
	@Test
	public void theSourceRowPlaysTheVideoTheSnapCameFrom() throws Exception {
		Snap snap = new Snap();
		snap.qudianId = "s4001";
		final SnapPlayActivity activity = Robolectric.buildActivity(SnapPlayActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SnapPlayActivity.class).putExtra("snap", snap)).setup().get();
		final View source = activity.findViewById(R.id.rlayout_snap_source);
		// The row shows only once the snap's answer names its source video, so the tap waits for
		// it.
		waitFor(source::isShown);
		com.belvilor.android.general_video.Tap.on(source);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(com.belvilor.android.general_video.ui.PlayActivity.class.getName(), play.getComponent().getClassName());
		// The play intent carries the source as a Serializable Video under the video extra; its
		// wid must be s4001's source, w2001.
		assertEquals("w2001", ((com.belvilor.android.framework.store.model.Video) play.getSerializableExtra("video")).wid);
	}

	/** A second tap on 赞 takes the praise back: the count goes back and the server no longer lists the snap among the user's praised */
	@Test
	public void aSecondTapOnPraiseTakesItBack() throws Exception {
		// Signed in so the server can list this user's praised snaps afterwards.
		com.belvilor.android.general_video.SignIn.as("u1003");
		Snap snap = new Snap();
		snap.qudianId = "s4001";
		SnapPlayActivity activity = Robolectric.buildActivity(SnapPlayActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SnapPlayActivity.class).putExtra("snap", snap)).setup().get();
		TextView praise = (TextView) activity.findViewById(R.id.tv_snap_praise);
		praise.performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// contains runs on the raw response text: a plain substring check for the snap id.
		assertTrue(praisedOnServer().contains("s4001"));
		praise.performClick();
		waitFor(() -> "取消点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("取消点赞成功", ShadowToast.getTextOfLatestToast());
		// The label goes back to the snap_praise format with 0 rather than snap_praised, so the
		// count returns to zero.
		assertEquals(activity.getString(R.string.snap_praise, 0), praise.getText().toString());
		assertFalse(praisedOnServer().contains("s4001"));
	}

	/** The server's answer to the signed-in user's praised snaps */
	private static String praisedOnServer() {
		// Uses the app's own URL builder and parameter list and fetches synchronously, so it can
		// run straight from the test thread.
		return com.belvilor.android.framework.ServiceManager.getNetworkService().getSync(com.belvilor.android.general_video.config.WaquAPI.parseGetUrl(
				new com.belvilor.android.general_video.config.ParamBuilder().getParamList(), com.belvilor.android.general_video.config.WaquAPI.getInstance().MY_PRAISE_SNAP_URL));
	}
}
