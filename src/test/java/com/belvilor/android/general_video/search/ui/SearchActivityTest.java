/*
 * Drives SearchActivity and SearchResultActivity against a local ApiServer with Wi-Fi set as the
 * active network. It checks typed, recommended and past searches, result tabs, sorting, topic
 * filters, corrections and the play page's strip of hits. Views are found by their place in the
 * layout: root gives the first child of the content view, whose children are the search bar, tab
 * bar or history and recommendation lists, and visibleTab picks the shown tab under tabcontent.
 * Server answers arrive asynchronously, so tests poll the main looper with idleUntil before
 * asserting, and results waits until a tab has rows or a load status.
 */
package com.belvilor.android.general_video.search.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ShadowEmbeddedActivity;
import com.belvilor.android.general_video.ShadowSandboxAuthority;
import com.belvilor.android.general_video.player.view.SearchVideoView;
import com.belvilor.android.general_video.ui.MainTabActivity;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.search.adapter.SearchRecomAdapter;
import com.belvilor.android.general_video.search.fragment.SearchBaseFragment;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.ui.adapters.HomeRecyclerAdapter;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.extendviews.SearchHeaderView;
import com.belvilor.android.general_video.ui.extendviews.SearchRecommonKeyView;
import com.belvilor.android.stubs.ApiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {ShadowSandboxAuthority.class, ShadowEmbeddedActivity.class})
public class SearchActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		// Port 0 lets the server take a free port; the saved base URL carries it, and reset makes
		// WaquAPI read the URL again.
		mServer = ApiServer.start(0);
		PrefsUtil.saveCommonStringPrefs("url_waqu_api", "http://127.0.0.1:" + mServer.getPort() + "/");
		WaquAPI.getInstance().reset();
		// A connected Wi-Fi network is made active before each test; the type name field is set as
		// well, so getTypeName reports WIFI alongside the type number.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	@After
	public void tearDown() {
		mServer.stop();
		PrefsUtil.deleteCommonKey("url_waqu_api");
		WaquAPI.getInstance().reset();
	}

	// Checks done before each 10 ms sleep and idle, for at most 300 rounds, about 3 seconds; it
	// returns silently on timeout, so callers assert the condition themselves afterwards.
	private static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static LinearLayout root(android.app.Activity activity) {
		return (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The result rows of the tab shown now. */
	private static List<CardContent.Card> rows(SearchResultActivity result) {
		// The ListView's adapter may be a wrapper, such as the one ListView adds for header views,
		// so wrappers are peeled off until the HomeAdapter holding the cards is reached; a null
		// card list counts as no rows.
		ListView list = (ListView) visibleTab(result).findViewById(R.id.v_search_list);
		ListAdapter adapter = list.getAdapter();
		while (!(adapter instanceof HomeAdapter)) {
			adapter = ((android.widget.WrapperListAdapter) adapter).getWrappedAdapter();
		}
		List<CardContent.Card> cards = ((HomeAdapter) adapter).getList();
		return cards == null ? java.util.Collections.<CardContent.Card>emptyList() : cards;
	}

	private static View visibleTab(SearchResultActivity result) {
		// The first child of tabcontent that is VISIBLE is taken as the shown tab; null comes back
		// if every child is hidden.
		ViewGroup tabs = (ViewGroup) result.findViewById(android.R.id.tabcontent);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (tabs.getChildAt(i).getVisibility() == View.VISIBLE) {
				return tabs.getChildAt(i);
			}
		}
		return null;
	}

	private static SearchResultActivity results(Intent started) throws Exception {
		final SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, started).setup().get();
		// Waits until the shown tab has rows or its LoadStatusView has left status 0, so both
		// found and not-found answers end the wait.
		idleUntil(() -> !rows(result).isEmpty() || ((LoadStatusView) visibleTab(result).findViewById(R.id.lsv_context)).status != 0);
		return result;
	}

	@Test
	public void searchShowsTheServersResultsInTabsAndSearchesAgainOnThePage() throws Exception {
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// The search bar's first child is the word field and its second the search button; the
		// root's third child is the recommendation list.
		LinearLayout row = (LinearLayout) root(search).getChildAt(0);
		EditText keyWordEt = (EditText) row.getChildAt(0);
		TextView searchTv = (TextView) row.getChildAt(1);
		final ListView recomLv = (ListView) root(search).getChildAt(2);
		idleUntil(() -> recomLv.getAdapter().getCount() > 0);
		// The local server answers with four recommendation groups.
		assertEquals(4, recomLv.getAdapter().getCount());

		// The spaces around the word are dropped: the result page's keyword and the saved history
		// both read it without them.
		keyWordEt.setText(" 猫 ");
		// the keyboard's search key searches, as 搜索 does
		keyWordEt.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchActivity.SOURCE_INPUT, started.getIntExtra("source_type", 0));
		final SearchResultActivity result = results(started);
		assertEquals("猫", result.getKeyword());
		assertEquals("w2001", rows(result).get(0).video.wid);
		// a result row opens its video, under the card of the search's videos
		ListView list = (ListView) visibleTab(result).findViewById(R.id.v_search_list);
		// Position getHeaderViewsCount is the first result after the list's headers; building its
		// view checks the row content without scrolling.
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// the row names its video's topic, one of the topics that the answer carries
		assertEquals("萌宠", ((TextView) first.findViewById(R.id.tv_video_topic)).getText().toString());
		// a finger on the row's middle, beside the picture
		com.belvilor.android.general_video.Tap.on(firstRow(result));
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(result).getNextStartedActivity()).setup().get();
		// The play page's header frame holds a SearchVideoView as its first child, which loads the
		// search's videos for the strip.
		final SearchVideoView searched = (SearchVideoView) ((ViewGroup) play.findViewById(R.id.frame_play_header)).getChildAt(0);
		idleUntil(() -> searched.hasHeaderData());
		assertTrue(searched.hasHeaderData());
		// the users tab: nobody is called 猫
		LinearLayout tabBar = (LinearLayout) root(result).getChildAt(1);
		// The tab bar is the root's second child; its third entry is the users tab.
		tabBar.getChildAt(2).performClick();
		// Status 1 goes with the not-found message, as another test in this class shows.
		idleUntil(() -> ((LoadStatusView) visibleTab(result).findViewById(R.id.lsv_context)).status == 1);
		assertTrue(rows(result).isEmpty());

		// 小鹿 is on air again, in another live: her row is that live (its tap enters it)
		for (String path : new String[]{"api/live/close.json?lsid=l5001&uid=u1001", "api/live/start.json?lsid=l5004&uid=u1001"}) {
			// Each GET fires one server call; nothing is read, so the stream is closed at once.
			// The first call closes live l5001 and the second starts l5004 for the same user.
			new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/" + path).openStream().close();
		}
		// search again on the page: the shown tab reloads, the videos tab when it is shown again
		EditText againEt = (EditText) ((LinearLayout) root(result).getChildAt(0)).getChildAt(0);
		againEt.setText("小鹿");
		againEt.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		idleUntil(() -> !rows(result).isEmpty());
		// The users tab was shown when the word changed, so it reloads and its first row is the
		// live now on air.
		assertEquals("小鹿", rows(result).get(0).live.anchor.nickName);
		assertEquals("l5004", rows(result).get(0).live.lsid);
		// Going back to the videos tab makes it load for the new word, which finds no videos.
		tabBar.getChildAt(0).performClick();
		idleUntil(() -> rows(result).isEmpty() && ((LoadStatusView) visibleTab(result).findViewById(R.id.lsv_context)).status == 1);
		assertTrue(rows(result).isEmpty());

		// A fresh SearchActivity reads the saved history, newest word first.
		ActivityController<SearchActivity> again = Robolectric.buildActivity(SearchActivity.class).setup();
		ListView historyLv = (ListView) root(again.get()).getChildAt(1);
		assertEquals("小鹿", historyLv.getAdapter().getItem(0));
		assertEquals("猫", historyLv.getAdapter().getItem(1));
	}

	@Test
	public void searchStartsFromTheHomesTitleBar() {
		MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		android.app.Activity recommend = home.getLocalActivityManager().getCurrentActivity();
		((BaseTitleBar) recommend.findViewById(R.id.title_bar)).mSearchContentLayout.performClick();
		// The search page may be started from the home or from the embedded tab activity, so both
		// are checked.
		Intent started = shadowOf(home).getNextStartedActivity();
		if (started == null) {
			started = shadowOf(recommend).getNextStartedActivity();
		}
		assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("", started.getStringExtra("keyword"));
	}

	@Test
	public void nothingFoundWithoutANetworkSaysToCheckIt() throws Exception {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SearchResultActivity result = results(new Intent().putExtra("keyword", "无此词").putExtra("source_type", 1));
		LoadStatusView status = (LoadStatusView) visibleTab(result).findViewById(R.id.lsv_context);
		// Status 2 with the network message is what the tab shows when no network is active.
		assertEquals(2, status.status);
		assertEquals("网络不给力，请检查网络", ((TextView) status.getChildAt(1)).getText().toString());
	}

	/** A hardware Enter (down and up) searches once */
	@Test
	public void anEnterKeySearchesOnce() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText keyWordEt = (EditText) ((LinearLayout) root(search).getChildAt(0)).getChildAt(0);
		keyWordEt.setText("猫");
		// Both the down and the up event of Enter are sent; after the one started
		// SearchResultActivity the queue of started activities is empty, so the pair searched
		// once.
		keyWordEt.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
		keyWordEt.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
		assertEquals(SearchResultActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void anEmptyWordSearchesNothingAndSaysSo() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		LinearLayout row = (LinearLayout) root(search).getChildAt(0);
		((EditText) row.getChildAt(0)).setText("  ");
		row.getChildAt(1).performClick();
		assertNull(shadowOf(search).getNextStartedActivity());
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRecommendedWordSearchesWithItsGroupsPosition() throws Exception {
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final ListView recomLv = (ListView) root(search).getChildAt(2);
		idleUntil(() -> recomLv.getAdapter().getCount() > 0);
		SearchRecomAdapter adapter = (SearchRecomAdapter) recomLv.getAdapter();
		// Finds the group named general_aged by scanning the adapter's list; the last match wins,
		// and -1 stays if none is found.
		int aged = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if ("general_aged".equals(adapter.getList().get(i).name)) {
				aged = i;
			}
		}
		// Building the group's view gives its label and its chips of words; the first chip is
		// clicked to search.
		ViewGroup item = (ViewGroup) adapter.getView(aged, null, recomLv);
		assertEquals("[老人]", ((TextView) item.findViewById(R.id.tv_recom_name)).getText().toString());
		ViewGroup chips = (ViewGroup) item.findViewById(R.id.fl_recom_tip);
		assertEquals("广场舞", ((TextView) chips.getChildAt(0)).getText().toString());
		chips.getChildAt(0).performClick();
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(7, started.getIntExtra("source_type", 0));
		assertEquals(2, started.getIntExtra("kw_pos", -1));
		SearchResultActivity result = results(started);
		assertEquals("w2003", rows(result).get(0).video.wid);
		// the position goes out with one search event only
		assertEquals(2, result.getKwPos());
		result.initKwPos();
		assertEquals(-1, result.getKwPos());
	}

	@Test
	public void noResultOffersFeedbackAndCorrectionsAndTopicsFilterTheResults() throws Exception {
		Intent intent = new Intent().putExtra("keyword", "猫门").putExtra("source_type", 1);
		SearchResultActivity result = results(intent);
		View tab = visibleTab(result);
		LoadStatusView status = (LoadStatusView) tab.findViewById(R.id.lsv_context);
		// Status 1 with the not-found message names the searched word.
		assertEquals(1, status.status);
		assertEquals("没有找到与“猫门”相关的视频", ((TextView) status.getChildAt(1)).getText().toString());
		SearchRecommonKeyView corrects = (SearchRecommonKeyView) tab.findViewById(R.id.search_key_view);
		assertEquals("猫咪开门", ((TextView) corrects.getChildAt(0)).getText().toString());
		// A tap on the not-found status sends feedback and thanks with a toast.
		status.performClick();
		assertEquals("多谢您的反馈!", ShadowToast.getTextOfLatestToast());

		// a correction searches again on the page; the results' topics filter them
		corrects.getChildAt(0).performClick();
		final SearchResultActivity r = result;
		idleUntil(() -> !rows(r).isEmpty());
		assertEquals("猫咪开门", result.getKeyword());
		assertEquals("w2001", rows(result).get(0).video.wid);
		// The topics header shows 全部 first and then each topic from the results; selecting one
		// reloads the tab with that filter.
		SearchHeaderView topics = (SearchHeaderView) tab.findViewById(R.id.fth_view);
		assertEquals(View.VISIBLE, topics.getVisibility());
		assertEquals("全部", ((TextView) topics.getChildAt(0)).getText().toString());
		assertEquals("萌宠", ((TextView) topics.getChildAt(1)).getText().toString());
		topics.getChildAt(1).performClick();
		assertTrue(topics.getChildAt(1).isSelected());
		idleUntil(() -> !rows(r).isEmpty());
		assertEquals("w2001", rows(result).get(0).video.wid);
		// the filter rows stand above the results
		assertTrue(topics.getHeight() > 0 && topics.getBottom() <= tab.findViewById(R.id.v_search_list).getTop());
	}

	/** A found playlist's name marks the word; the page rebuilt by the system shows one tab, for the word searched last. */
	@Test
	public void aFoundPlaylistMarksTheWordAndARebuiltPageShowsOneTabForTheLastWord() throws Exception {
		// The controller is kept so the page can be recreated later as the system would, through
		// its saved state.
		ActivityController<SearchResultActivity> page = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent().putExtra("keyword", "音乐").putExtra("source_type", 1)).setup();
		final SearchResultActivity result = page.get();
		((LinearLayout) root(result).getChildAt(1)).getChildAt(1).performClick();
		idleUntil(() -> !rows(result).isEmpty());
		ListView list = (ListView) visibleTab(result).findViewById(R.id.v_search_list);
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		Spanned title = (Spanned) ((TextView) first.findViewById(R.id.tv_pl_title)).getText();
		// Exactly one colour span must lie in the title, and its range must cover the searched
		// word.
		ForegroundColorSpan[] marks = title.getSpans(0, title.length(), ForegroundColorSpan.class);
		assertEquals(1, marks.length);
		assertEquals("音乐", title.subSequence(title.getSpanStart(marks[0]), title.getSpanEnd(marks[0])).toString());
		LinearLayout bar = (LinearLayout) root(result).getChildAt(0);
		((EditText) bar.getChildAt(0)).setText("猫");
		// Searching 猫 on the page before recreating makes it the word the rebuilt page should
		// restore.
		bar.getChildAt(1).performClick();
		page.recreate();
		assertEquals(1, ((ViewGroup) page.get().findViewById(android.R.id.tabcontent)).getChildCount());
		assertEquals("猫", ((EditText) ((LinearLayout) root(page.get()).getChildAt(0)).getChildAt(0)).getText().toString());
	}

	/** 选了排序后在本页搜新词: 新的搜索又按"综合"排 */
	@Test
	public void aNewSearchOnThePageSortsByDefaultAgain() throws Exception {
		final SearchResultActivity result = results(new Intent().putExtra("keyword", "猫").putExtra("source_type", 1));
		View topics = visibleTab(result).findViewById(R.id.fth_view);
		ViewGroup parent = (ViewGroup) topics.getParent();
		// The sort buttons are the view right after the topics header in the same parent; the
		// third one is picked.
		final ViewGroup orders = (ViewGroup) parent.getChildAt(parent.indexOfChild(topics) + 1);
		orders.getChildAt(2).performClick();
		idleUntil(() -> !rows(result).isEmpty());
		// A new word is searched on the page; afterwards the first sort button is selected again
		// and the first tab's order field is null.
		result.handlerSearch("猫咪开门", SearchActivity.SOURCE_INPUT);
		idleUntil(() -> !rows(result).isEmpty() && orders.getChildCount() > 0);
		assertTrue(orders.getChildAt(0).isSelected());
		SearchBaseFragment[] tabs = org.robolectric.util.ReflectionHelpers.getField(result, "mTabs");
		String order = org.robolectric.util.ReflectionHelpers.getField(tabs[0], "order");
		assertEquals(null, order);
	}

	/** A sort chosen while the server can't be reached says it failed, on the 视频 and the 趣单 tab; a tap on that, the server back, loads the sort */
	@Test
	public void aSortThatFailsSaysSoAndIsTriedAgain() throws Exception {
		final SearchResultActivity result = results(new Intent().putExtra("keyword", "猫").putExtra("source_type", 1));
		// 猫's videos, then 音乐's playlists
		for (int tab = 0; tab < 2; tab++) {
			if (tab == 1) {
				result.handlerSearch("音乐", SearchActivity.SOURCE_INPUT);
			}
			com.belvilor.android.general_video.Tap.on(((LinearLayout) root(result).getChildAt(1)).getChildAt(tab));
			idleUntil(() -> !rows(result).isEmpty());
			View topics = visibleTab(result).findViewById(R.id.fth_view);
			// The sort row is the sibling right after the topics header, found again for each tab.
			ViewGroup orders = (ViewGroup) ((ViewGroup) topics.getParent()).getChildAt(((ViewGroup) topics.getParent()).indexOfChild(topics) + 1);
			final LoadStatusView status = (LoadStatusView) visibleTab(result).findViewById(R.id.lsv_context);
			int port = mServer.getPort();
			// The port is kept before stopping so the server can come back on it; the saved base
			// URL holds that port, so another port would leave the app calling a closed one.
			mServer.stop();
			orders.getChildAt(1).performClick();
			// Status 4 is what the tab shows when the sort's request fails.
			idleUntil(() -> status.status == 4);
			assertEquals(4, status.status);
			// mServer now holds the restarted server, so tearDown stops this one.
			mServer = ApiServer.start(port);
			// With the server back, a tap on the failure status retries; the second sort must stay
			// selected and the rows load.
			status.performClick();
			idleUntil(() -> !rows(result).isEmpty());
			assertTrue(orders.getChildAt(1).isSelected() && !rows(result).isEmpty());
		}
	}

	/** A past search word searches it again; there a found playlist opens that playlist, and a found user (not on air) that user's page */
	@Test
	public void aPastWordSearchesAgainAndFoundPlaylistsAndUsersOpenTheirPages() throws Exception {
		// Only opening a result page for 音乐 is needed here: it saves the word into the search
		// history read next.
		Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("keyword", "音乐").putExtra("source_type", 1)).setup();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView historyLv = (ListView) root(search).getChildAt(1);
		assertEquals("音乐", historyLv.getAdapter().getItem(0));
		// Tapping the first history row starts the search with SOURCE_HISTORY as its source.
		com.belvilor.android.general_video.Tap.on(historyLv.getChildAt(0));
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchActivity.SOURCE_HISTORY, started.getIntExtra("source_type", 0));
		final SearchResultActivity result = results(started);
		assertEquals("音乐", result.getKeyword());
		// the playlists tab: 音乐现场 opens its playlist
		LinearLayout tabBar = (LinearLayout) root(result).getChildAt(1);
		com.belvilor.android.general_video.Tap.on(tabBar.getChildAt(1));
		idleUntil(() -> !rows(result).isEmpty());
		com.belvilor.android.general_video.Tap.on(firstRow(result));
		Intent playlist = shadowOf(result).getNextStartedActivity();
		assertEquals(com.belvilor.android.general_video.ui.PlayListDetailActivity.class.getName(), playlist.getComponent().getClassName());
		assertEquals("p3002", ((com.belvilor.android.framework.store.model.PlayList) playlist.getSerializableExtra("playlist")).id);
		// the users tab, searched for 阿青 (no live of hers): her row opens her page
		EditText againEt = (EditText) ((LinearLayout) root(result).getChildAt(0)).getChildAt(0);
		// A new word is searched on the page before switching to the users tab, whose first row is
		// then the found user.
		againEt.setText("阿青");
		againEt.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		com.belvilor.android.general_video.Tap.on(tabBar.getChildAt(2));
		idleUntil(() -> !rows(result).isEmpty());
		com.belvilor.android.general_video.Tap.on(firstRow(result));
		Intent person = shadowOf(result).getNextStartedActivity();
		assertEquals(com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity.class.getName(), person.getComponent().getClassName());
		assertEquals("u1003", ((com.belvilor.android.framework.store.model.Anchor) person.getSerializableExtra("extra_anchor")).uid);
	}

	/** The play page of the 6th hit strips the hits from it on; scrolled back to its first card, the strip adds the hits before, each once */
	@Test
	public void thePlayPagesStripAddsTheHitsBeforeItOnceEach() throws Exception {
		// no ad cards among the hits (an earlier test may have left the server's ad places in use)
		com.belvilor.android.general_video.utils.AppAdUtil.getInstance().initLocalConfig();
		// 25 videos more with 猫 in the title
		JsonArray videos = ReflectionHelpers.<JsonObject>getField(mServer, "mData").getAsJsonArray("videos");
		// Appends 25 copies of the first stored video to the server's data, each a deep copy with
		// its own wid wc1 to wc25 and a title containing 猫, so the search has at least 25 extra
		// hits and the strip has room to page.
		for (int i = 1; i <= 25; i++) {
			JsonObject cat = videos.get(0).getAsJsonObject().deepCopy();
			cat.addProperty("wid", "wc" + i);
			cat.addProperty("title", "小猫" + i);
			videos.add(cat);
		}
		final SearchResultActivity result = results(new Intent().putExtra("keyword", "猫").putExtra("source_type", 1));
		ListView list = (ListView) visibleTab(result).findViewById(R.id.v_search_list);
		// Selecting header count plus 5 puts the sixth hit, index 5, on screen; the short idle
		// lets the list lay it out.
		list.setSelection(list.getHeaderViewsCount() + 5);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		// getChildAt counts only on-screen rows, so the sixth hit's position is offset by the
		// first visible position.
		com.belvilor.android.general_video.Tap.on(list.getChildAt(list.getHeaderViewsCount() + 5 - list.getFirstVisiblePosition()));
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(result).getNextStartedActivity()).setup().get();
		final SearchVideoView strip = (SearchVideoView) ((ViewGroup) play.findViewById(R.id.frame_play_header)).getChildAt(0);
		idleUntil(() -> strip.hasHeaderData());
		final List<CardContent.Card> cards = ReflectionHelpers.<HomeRecyclerAdapter>getField(strip, "mAdapter").getList();
		// Card count before scrolling back; the strip must grow from this.
		final int from6th = cards.size();
		RecyclerView row = (RecyclerView) strip.findViewById(R.id.rv_header_videos);
		// Scrolling right and back to the first card is what asks the strip for the hits before.
		row.scrollBy(300, 0);
		row.scrollBy(-300, 0);
		idleUntil(() -> cards.size() > from6th);
		java.util.Set<String> wids = new java.util.HashSet<String>();
		// HashSet.add returns false for a wid already seen, failing with that wid in the message.
		for (CardContent.Card card : cards) {
			assertTrue(card.video.wid + " twice", wids.add(card.video.wid));
		}
		// The sixth hit had exactly five before it, so the strip gains five cards.
		assertEquals(from6th + 5, cards.size());
	}

	/** The first result row on the screen of the tab shown now. */
	private static View firstRow(SearchResultActivity result) {
		// getChildAt counts from the first visible row, so the header count minus the first
		// visible position is the first result's index among the shown children.
		ListView list = (ListView) visibleTab(result).findViewById(R.id.v_search_list);
		return list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}
}
