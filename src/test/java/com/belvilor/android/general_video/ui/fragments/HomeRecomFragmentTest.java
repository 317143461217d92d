/*
 * Runs HomeRecomFragment, and the fragment UserAttentionPlFragment.getInstance returns, against a
 * stub API server on a free port. The app's API host preference points at the server before each
 * test and is removed after it. The show helper adds a fragment to a host activity and polls until
 * its isLoading flag clears. The tests then read the adapter's cards, the status view at root
 * child 1 and the intents that were started. The cases covered are a category tab's cards and tap
 * to play, a tab removed before a failing load, a followed playlist's video playing under its
 * header, and the empty subscription state.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.adapters.HomeRecyclerAdapter;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeRecomFragmentTest {

	/**
	 * A BaseActivity host whose refer is "phome".
	 */
	public static class Host extends BaseActivity {
		@Override
		public String getRefer() {
			return "phome";
		}
	}

	/**
	 * Started fresh for each test; aTabGoneBeforeItsLoadFailsIsLeftAlone stops it and starts a new
	 * one so that tearDown still has a server to stop.
	 */
	private ApiServer mServer;

	@Before
	public void setUp() {
		// Port 0 lets the server pick a free port, which is read back through getPort for the host
		// URL.
		mServer = ApiServer.start(0);
		PrefsUtil.saveCommonStringPrefs("url_waqu_api", "http://127.0.0.1:" + mServer.getPort() + "/");
		// Reset after the preference is saved so the singleton does not keep a host it built
		// before the change.
		WaquAPI.getInstance().reset();
		// what the app's Settings does at start
		ImageLoaderUtil.initLoader(0);
	}

	@After
	public void tearDown() {
		mServer.stop();
		// the next test's hosts are the setting again
		PrefsUtil.deleteCommonKey("url_waqu_api");
		WaquAPI.getInstance().reset();
	}

	/** Adds the fragment to a screen and waits until its first load is over; returns its root. */
	private ViewGroup show(HomeRecomFragment fragment) throws InterruptedException {
		// commitNow adds the fragment synchronously, so its view exists and its first load has
		// begun before polling starts.
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// Up to 300 rounds of 10 ms. The helper returns even if loading never ends, so only the
		// later assertions catch a load that hangs.
		for (int i = 0; i < 300 && fragment.isLoading; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// In the returned root, child 0 is the list and child 1 is the status view, as the tests
		// read them.
		return (ViewGroup) ((Fragment) fragment).getView();
	}

	@Test
	public void categoryTabShowsTheServersCardsForItsCategory() throws Exception {
		Category music = new Category();
		music.cid = "music";
		// The assertions below expect the server to answer the "music" category with exactly one
		// card, w2002.
		HomeRecomFragment fragment = HomeRecomFragment.getInstance(1L, music);
		ViewGroup root = show(fragment);
		List<CardContent.Card> cards = ((HomeRecyclerAdapter) ((RecyclerView) root.getChildAt(0)).getAdapter()).getList();
		// its videos only (the page's cards show no live room)
		assertEquals(1, cards.size());
		assertEquals("w2002", cards.get(0).video.wid);
		// the card names the video's topic
		assertEquals("音乐", cards.get(0).video.getTopic().name);
		// a tap on the video's card plays it
		RecyclerView list = (RecyclerView) root.getChildAt(0);
		// Measuring and laying out in a 1000 by 2000 box creates the view holders; without a
		// layout pass, findViewHolderForAdapterPosition has nothing to return.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		android.content.Intent play = shadowOf(fragment.getActivity()).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		// The status view is hidden once the cards are shown.
		assertEquals(View.GONE, root.getChildAt(1).getVisibility());
	}

	/** A tab taken away (paged off, the home left) before its first load fails: the failure is shown on nothing */
	@Test
	public void aTabGoneBeforeItsLoadFailsIsLeftAlone() throws Exception {
		// With the server stopped, the fragment's first request fails.
		mServer.stop();
		Category music = new Category();
		music.cid = "music";
		HomeRecomFragment fragment = HomeRecomFragment.getInstance(1L, music);
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// The fragment is removed right after it is added, so the failure arrives while it has no
		// view. The test passes if isLoading clears without an exception.
		host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
		for (int i = 0; i < 300 && fragment.isLoading; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(fragment.isLoading);
		// A new server, so that tearDown has a running server to stop.
		mServer = ApiServer.start(0);
	}

	/** The subscription tab lists a followed 趣单's videos; one tapped plays under the 趣单's card */
	@Test
	public void aFollowedPlaylistsVideoPlaysUnderItsCard() throws Exception {
		com.belvilor.android.general_video.SignIn.as("u1003");
		// Calling the stub's attend URL directly makes u1003 follow p3001 before the fragment
		// loads; opening and closing the stream is enough to send the request.
		new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/playlist/attend.json?uid=u1003&qdid=p3001").openStream().close();
		HomeRecomFragment fragment = UserAttentionPlFragment.getInstance(1L);
		RecyclerView list = (RecyclerView) show(fragment).getChildAt(0);
		List<CardContent.Card> cards = ((HomeRecyclerAdapter) list.getAdapter()).getList();
		// A linear search for w2001's position; if that video were absent, the index would run
		// past the list and cards.get would throw.
		int w2001 = 0;
		while (!"w2001".equals(cards.get(w2001).video.wid)) {
			w2001++;
		}
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		list.findViewHolderForAdapterPosition(w2001).itemView.performClick();
		// The started intent is used to build a real PlayActivity so that its header frame can be
		// inspected.
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(fragment.getActivity()).getNextStartedActivity()).setup().get();
		assertTrue(((ViewGroup) play.findViewById(com.belvilor.android.general_video.R.id.frame_play_header)).getChildAt(0)
				instanceof com.belvilor.android.general_video.player.view.PlayListHeaderView);
	}

	@Test
	public void subscriptionTabWithNothingFollowedShowsTheEmptyStatus() throws Exception {
		// Nothing has been followed in this test, so the list is empty and the status view is
		// shown.
		ViewGroup root = show(UserAttentionPlFragment.getInstance(1L));
		assertEquals(0, ((RecyclerView) root.getChildAt(0)).getAdapter().getItemCount());
		ViewGroup status = (ViewGroup) root.getChildAt(1);
		assertEquals(View.VISIBLE, status.getVisibility());
		// Within the status view, child 1 is the message and child 2 is the hint to follow topics.
		assertEquals("暂无内容，点击刷新", ((TextView) status.getChildAt(1)).getText().toString());
		// and the hint to follow topics
		assertEquals(View.VISIBLE, status.getChildAt(2).getVisibility());
		assertEquals("关注感兴趣的话题，首页为你推荐", ((TextView) status.getChildAt(2)).getText().toString());
	}
}
