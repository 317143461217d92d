/*
 * Runs RecommSnapFragment for the recommended topic and for a single topic, and the fragment
 * PSnapFragment.getInstance returns for the follow feed. They run against a stub API server whose
 * host is written into preferences for each test. Unlike a flag-based wait, settle drains the main
 * looper for a fixed half second, and show adds the fragment and then settles. Helpers find the
 * RecyclerView inside the refresh layout and read the SnapAdapter's cards, which the tests compare
 * by count and qudianId. Child 1 of the fragment's root is the status view.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.snap.ui.SnapPlayActivity;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.content.SnapNaviTopicContent;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.adapters.SnapAdapter;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecommSnapFragmentTest {

	/**
	 * A BaseActivity host whose refer is "psnap".
	 */
	public static class Host extends BaseActivity {
		@Override
		public String getRefer() {
			return "psnap";
		}
	}

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(0);
		PrefsUtil.saveCommonStringPrefs("url_waqu_api", "http://127.0.0.1:" + mServer.getPort() + "/");
		WaquAPI.getInstance().reset();
		ImageLoaderUtil.initLoader(0);
	}

	@After
	public void tearDown() {
		mServer.stop();
		// the next test's hosts are the setting again
		PrefsUtil.deleteCommonKey("url_waqu_api");
		WaquAPI.getInstance().reset();
	}

	/** Lets the fragment's requests come back (the list waits for none after this). */
	private static void settle() throws InterruptedException {
		// A fixed 50 rounds of 10 ms with no exit condition, so every call takes about half a
		// second, whether or not the responses came sooner.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static ViewGroup show(RecommSnapFragment fragment) throws InterruptedException {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		settle();
		return (ViewGroup) fragment.getView();
	}

	/**
	 * Walks the refresh layout's children until one is a RecyclerView; the loop has no other exit,
	 * so the layout must hold one.
	 */
	private static RecyclerView list(ViewGroup root) {
		// the refresh layout holds its spinner and the list
		ViewGroup refresh = (ViewGroup) root.getChildAt(0);
		for (int i = 0; ; i++) {
			if (refresh.getChildAt(i) instanceof RecyclerView) {
				return (RecyclerView) refresh.getChildAt(i);
			}
		}
	}

	/**
	 * Returns the adapter's own list, so the size read after a later load reflects the current
	 * contents.
	 */
	private static List<CardContent.Card> cards(ViewGroup root) {
		return ((SnapAdapter) list(root).getAdapter()).getList();
	}

	/** 推荐: 全部快拍; 刷新换掉列表而不追加; 最后一页之后滑到底不再请求 */
	@Test
	public void recommTabListsTheServersSnapsAndRefreshReplacesThem() throws Exception {
		// The recommended topic, opened with refer "psnap".
		RecommSnapFragment fragment = RecommSnapFragment.getInstance(SnapNaviTopicContent.getRecommTopic(), "psnap");
		ViewGroup root = show(fragment);
		// The server gives three snaps, and the status view stays hidden.
		assertEquals(3, cards(root).size());
		assertEquals(View.GONE, root.getChildAt(1).getVisibility());
		// each picture keeps its snap's shape, not a square
		ViewGroup.LayoutParams picture = list(root).getChildAt(0).findViewById(R.id.iv_full_snap).getLayoutParams();
		// Unequal width and height show the picture keeps its snap's shape instead of being forced
		// square.
		assertNotEquals(picture.width, picture.height);
		// a card's author name, under its picture, opens the author's page
		Tap.on(list(root).getChildAt(0).findViewById(R.id.tv_anchor_name));
		assertEquals(PersonalCenterActivity.class.getName(),
				shadowOf((android.app.Activity) fragment.getActivity()).getNextStartedActivity().getComponent().getClassName());
		// its title plays it
		Tap.on(list(root).getChildAt(0).findViewById(R.id.tv_snap_title));
		assertEquals(SnapPlayActivity.class.getName(),
				shadowOf((android.app.Activity) fragment.getActivity()).getNextStartedActivity().getComponent().getClassName());

		// Asking for more after the last page leaves the count at 3, so nothing is appended and no
		// further page is added.
		fragment.onMore();
		settle();
		assertEquals(3, cards(root).size());

		// After a refresh the count is still 3 and not 6, so the list was replaced instead of
		// extended.
		fragment.refreshData();
		settle();
		assertEquals(3, cards(root).size());
	}

	/** 话题 tab 只有该话题的快拍; 什么都没关注时关注 tab 是空状态 */
	@Test
	public void topicAndFollowTabsAskForTheirOwnSnaps() throws Exception {
		Topic music = new Topic();
		music.cid = "music";
		ViewGroup root = show(RecommSnapFragment.getInstance(music, "psnap"));
		// The music topic yields only snap s4002.
		assertEquals("s4002", cards(root).get(0).qudian.qudianId);
		assertEquals(1, cards(root).size());

		// Nobody is followed yet, so this feed comes back empty and shows its status view.
		RecommSnapFragment follow = PSnapFragment.getInstance(0, "", "point_like");
		show(follow);
		assertTrue(follow.isEmpty());
		assertEquals(View.VISIBLE, ((ViewGroup) follow.getView()).getChildAt(1).getVisibility());

		// two followed: their snaps, the newest first
		SignIn.as("u1003");
		// Follows u1002 and then u1001 through the stub's attend URL, signed in as u1003.
		for (String anchor : new String[] {"u1002", "u1001"}) {
			new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/user/attend.json?uid=u1003&auid=" + anchor).openStream().close();
		}
		// A new fragment is shown because the earlier one loaded before these follows existed.
		ViewGroup followed = show(PSnapFragment.getInstance(0, "", "point_like"));
		assertEquals(2, cards(followed).size());
		assertEquals("s4003", cards(followed).get(0).qudian.qudianId);
	}
}
