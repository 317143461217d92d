package com.belvilor.android.general_video.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.general_video.AppStart;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ShadowEmbeddedActivity;
import com.belvilor.android.general_video.ShadowSandboxAuthority;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.adapters.HomeRecyclerAdapter;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home as the start shows it: launcher, Application, the recommendation tab and its lists. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSandboxAuthority.class, ShadowEmbeddedActivity.class})
public class HomeStartTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void startShowsTheShownCategorysCardsUnderTheTitleAndStrip() throws Exception {
		MainTabActivity home = (MainTabActivity) AppStart.launch();
		UserRecommendActivity tab = (UserRecommendActivity) home.getLocalActivityManager().getCurrentActivity();
		assertEquals("funny", tab.getCurrentCategoryId());
		// the category's own video, then its sub-topic's (pets), newest first
		assertEquals("[w2004, w2001]", wids(shownList(tab)).toString());

		// the title bar at the top, the category strip under it, the list under both
		View title = tab.findViewById(R.id.title_bar);
		View strip = tab.findViewById(R.id.page_indicator);
		RecyclerView list = shownList(tab);
		assertEquals(0, title.getTop());
		assertTrue(title.getHeight() > 0 && title.getHeight() < tab.getWindow().getDecorView().getHeight() / 4);
		assertTrue(strip.isShown() && strip.getHeight() > 0);
		assertTrue(onScreen(title).bottom <= onScreen(strip).top && onScreen(strip).bottom <= onScreen(list).top);
		assertTrue(list.getChildCount() > 0);

		// another category lists its own cards when chosen in the strip
		tabOfStrip(strip, "音乐").performClick();
		idleUntilIn(tab, list);
		assertEquals("music", tab.getCurrentCategoryId());
		List<CardContent.Card> music = ((HomeRecyclerAdapter) shownList(tab).getAdapter()).getList();
		assertEquals("l5002", music.get(0).live.lsid);
		assertEquals("w2002", music.get(1).video.wid);

		// the subscription tab of a guest who follows nothing: its empty state
		tabOfStrip(strip, "订阅").performClick();
		for (int i = 0; i < 50 && !shows(tab.getWindow().getDecorView(), "暂无内容，点击刷新"); i++) {
			tab.getWindow().getDecorView().draw(new Canvas());
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertEquals("3", tab.getCurrentCategoryId());
		assertTrue(shows(tab.getWindow().getDecorView(), "暂无内容，点击刷新"));
	}

	/** Runs the loopers until a list other than the one shown before is in. */
	private static void idleUntilIn(UserRecommendActivity tab, RecyclerView before) throws InterruptedException {
		for (int i = 0; i < 100 && (shownList(tab) == null || shownList(tab) == before); i++) {
			// Robolectric lays frames out but draws none; the pager's scroll moves as it is drawn
			tab.getWindow().getDecorView().draw(new Canvas());
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNotNull("no list came in", shownList(tab));
		assertTrue(shownList(tab) != before);
	}

	private static Rect onScreen(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	/** The list on screen that holds cards, or null. */
	private static RecyclerView shownList(UserRecommendActivity tab) {
		return find(tab.getWindow().getDecorView());
	}

	private static RecyclerView find(View view) {
		Rect shown = new Rect();
		if (!view.isShown() || !view.getGlobalVisibleRect(shown)) {
			return null;
		}
		// the page at rest: the whole list's width on screen
		if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter().getItemCount() > 0 && shown.width() == view.getWidth()) {
			return (RecyclerView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				RecyclerView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean shows(View view, String text) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return false;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static View tabOfStrip(View view, String title) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				if (child instanceof TextView && title.equals(((TextView) child).getText().toString())) {
					return view;
				}
				View found = tabOfStrip(child, title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<String> wids(RecyclerView list) {
		List<String> wids = new ArrayList<String>();
		for (CardContent.Card card : ((HomeRecyclerAdapter) list.getAdapter()).getList()) {
			wids.add(card.video == null ? card.ct : card.video.wid);
		}
		return wids;
	}
}
