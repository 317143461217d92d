package com.belvilor.android.general_video.ui;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.CategoryDao;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.article.ArticleDetailActivityTest;
import com.belvilor.android.general_video.AppStart;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.live.txy.im.manager.SensitiveWordManager;
import com.belvilor.android.general_video.ui.adapters.HomeRecyclerAdapter;
import com.belvilor.android.general_video.ui.fragments.HomeRecomFragment;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;
import com.igexin.sdk.PushManager;
import com.tencent.TIMManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home as the start shows it: launcher, Application, the recommendation tab and its lists. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

	private static ApiServer sServer;

	/** The server runs before the Application starts (Robolectric makes it before each test). */
	@BeforeClass
	public static void startServer() {
		sServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop();
	}

	@Test
	public void startShowsTheShownCategorysCardsUnderTheTitleAndStrip() throws Exception {
		MainTabActivity home = (MainTabActivity) AppStart.launch();
		UserRecommendActivity tab = (UserRecommendActivity) home.getLocalActivityManager().getCurrentActivity();
		assertEquals("funny", tab.getCurrentCategoryId());
		// the category's own video, then its sub-topic's (pets), newest first
		assertEquals("[w2004, w2001]", wids(shownList(tab)).toString());
		// the stand-in's service config turned the live tab on
		assertEquals(4, home.getTabCount());

		// a tap on the shown tab refreshes its shown list
		HomeRecomFragment funny = null;
		for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeRecomFragment && f.isVisible() && "funny".equals(((HomeRecomFragment) f).mCat.cid)) {
				funny = (HomeRecomFragment) f;
			}
		}
		assertFalse(funny.isLoading);
		withText(home.getWindow().getDecorView(), "首页").performClick();
		assertTrue(funny.isLoading);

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
		assertEquals("w2002", music.get(0).video.wid);

		// the subscription tab of a guest who follows nothing: its empty state and the follow hint
		tabOfStrip(strip, "订阅").performClick();
		for (int i = 0; i < 50 && !shows(tab.getWindow().getDecorView(), "暂无内容，点击刷新"); i++) {
			tab.getWindow().getDecorView().draw(new Canvas());
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertEquals("3", tab.getCurrentCategoryId());
		assertTrue(shows(tab.getWindow().getDecorView(), "暂无内容，点击刷新"));
		assertTrue(shows(tab.getWindow().getDecorView(), "关注感兴趣的话题，首页为你推荐"));
	}

	@Test
	public void withNoCategoryFollowedTheHomeRecommendsWordsAndUpdateCategoryLoadsTheCategories() throws Exception {
		Category music = new Category();
		music.cid = "music";
		DaoManager.getDao(CategoryDao.class).save(music);
		MainTabActivity home = (MainTabActivity) AppStart.launch();
		UserRecommendActivity tab = (UserRecommendActivity) home.getLocalActivityManager().getCurrentActivity();
		View recom = tab.findViewById(R.id.v_user_recom);
		assertTrue(shows(recom, "关注感兴趣的话题，首页为你推荐"));
		ArticleDetailActivityTest.waitFor(() -> shows(recom, "[男生]"));
		assertEquals("", tab.getCurrentCategoryId());
		// the first word group's link: the categories from the server
		withText(recom, "更新分类").performClick();
		for (int i = 0; i < 50 && recom.isShown(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertFalse(recom.isShown());
		assertEquals("funny", tab.getCurrentCategoryId());
	}

	/** Started with the server out of reach: the new-user view's 重试, once it answers, loads the home's categories */
	@Test
	public void startedWithoutTheServerTheRetryLoadsTheCategories() throws Exception {
		startedWithoutTheServer((home, status) -> status.performClick());
	}

	/** Started with the server out of reach, the home come back to once it answers loads the categories too */
	@Test
	public void startedWithoutTheServerTheHomeComeBackToLoadsTheCategories() throws Exception {
		startedWithoutTheServer((home, status) -> {
			home.setCurrentTab(1);
			home.setCurrentTab(0);
		});
	}

	/** The home started with the server out of reach, its new-user view saying so; then the server answers and then
	 * runs: the view goes, as the categories load */
	private void startedWithoutTheServer(java.util.function.BiConsumer<MainTabActivity, LoadStatusView> then) throws Exception {
		sServer.stop();
		MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		UserRecommendActivity tab = (UserRecommendActivity) home.getLocalActivityManager().getCurrentActivity();
		View recom = tab.findViewById(R.id.v_user_recom);
		LoadStatusView status = ReflectionHelpers.getField(recom, "mStatusView");
		ArticleDetailActivityTest.waitFor(() -> status.status == 4);
		sServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		then.accept(home, status);
		for (int i = 0; i < 50 && recom.isShown(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertFalse(recom.isShown());
	}

	/** Runs the loopers until a list other than the one shown before is in. */
	@Test
	public void startToldWhatTheBootstrapChangedAndLoadedTheSensitiveWords() throws Exception {
		AppStart.launch();
		// BootStrapTask: 1021 once its actions are saved
		for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertEquals("1个播单已转为专辑：周末轻松看\n1个播单已离线：音乐现场",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// told once: the next sync's tip holds only what is new
		assertEquals("", PrefsUtil.getProfileStringPrefs(Session.getInstance().getCurUserInfo(), "flag_bootstrap_general_pl", ""));
		// the words came from the host setting's server
		for (int i = 0; i < 50 && SensitiveWordManager.keywordList.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals("加油", SensitiveWordManager.getInstance().replaceSensitiveWord("找代练"));
		assertTrue(SensitiveWordManager.getInstance().hasSensitiveWord("官方客服"));
	}

	/** Stored bootstrap actions without titles: one adds up with the start's sync of its type, the other is told as it is */
	@Test
	public void storedBootstrapActionsWithoutTitlesAreToldWithTheStartsSync() throws Exception {
		PrefsUtil.saveProfileStringPrefs(Session.getInstance().getCurUserInfo(), "flag_bootstrap_general_pl", "{\"type\":1,\"count\":2}");
		PrefsUtil.saveProfileStringPrefs(Session.getInstance().getCurUserInfo(), "flag_bootstrap_general_album", "{\"type\":2,\"count\":1}");
		AppStart.launch();
		for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertEquals("3个播单已转为专辑：周末轻松看\n1个专辑已转为播单：\n1个播单已离线：音乐现场",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void signedInUserGetsImUploadsAndPushBindAndAUserChangeReloadsTheTabs() throws Exception {
		UserInfo user = new UserInfo();
		user.uid = "u1001";
		Session.getInstance().login(user);
		// a new process: nobody is signed in to IM (the stand-in outlives the tests before)
		ImLoginManager.getInstance().logoutIm();
		MainTabActivity home = (MainTabActivity) AppStart.launch();
		assertEquals("u1001", TIMManager.getInstance().getLoginUser());
		List<String> services = new ArrayList<String>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			services.add(i.getComponent().getShortClassName());
		}
		assertTrue(services.toString(), services.contains(".pgc.upload.service.UploadService"));
		for (int i = 0; i < 50 && !PrefsUtil.getCommonBooleanPrefs("push_identifier_binded", false); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(PrefsUtil.getCommonBooleanPrefs("push_identifier_binded", false));
		// the client id that the push service handed over
		assertEquals(PushManager.getInstance().getClientid(home), PrefsUtil.getCommonStringPrefs("push_bind_cid_value", null));

		// signed out (LoginAction's 110 with the old and new user): IM out, the tabs reload for the guest
		UserRecommendActivity tab = (UserRecommendActivity) home.getLocalActivityManager().getCurrentActivity();
		assertEquals(1, tab.getCurrentIndex());
		Object[] tabs = ReflectionHelpers.getField(tab, "mFragments");
		UserInfo guest = UserUtil.getDefaultSidUserInfo();
		Session.getInstance().login(guest);
		Message msg = WaquApplication.getInstance().getMainMessageHandler().obtainMessage(110);
		msg.getData().putSerializable("old_user", user);
		msg.getData().putSerializable("new_user", guest);
		msg.getTarget().dispatchMessage(msg);
		assertEquals(0, tab.getCurrentIndex());
		// the binding is asked again for the new user
		assertFalse(PrefsUtil.getCommonBooleanPrefs("push_identifier_binded", false));
		for (int i = 0; i < 50 && !PrefsUtil.getCommonBooleanPrefs("push_identifier_binded", false); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(PrefsUtil.getCommonBooleanPrefs("push_identifier_binded", false));
		assertNull(TIMManager.getInstance().getLoginUser());
		// the tabs made anew replace the old ones, the first too
		ArticleDetailActivityTest.waitFor(() -> ReflectionHelpers.getField(tab, "mFragments") != tabs);
		assertFalse(((Fragment) tabs[0]).isAdded());
	}

	/** Push starts for a guest too: the client id it hands over is bound. */
	@Test
	public void aGuestsStartBindsThePushClientId() throws Exception {
		MainTabActivity home = (MainTabActivity) AppStart.launch();
		assertFalse(Session.getInstance().isLogined());
		for (int i = 0; i < 50 && !PrefsUtil.getCommonBooleanPrefs("push_identifier_binded", false); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertEquals(PushManager.getInstance().getClientid(home), PrefsUtil.getCommonStringPrefs("push_bind_cid_value", null));
		assertTrue(PrefsUtil.getCommonBooleanPrefs("push_identifier_binded", false));
	}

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

	/** The view tree's TextView showing exactly this text, or null. */
	public static TextView withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A tab of a category strip: the frame around its title. */
	private static View tabOfStrip(View strip, String title) {
		return (View) withText(strip, title).getParent();
	}

	private static List<String> wids(RecyclerView list) {
		List<String> wids = new ArrayList<String>();
		for (CardContent.Card card : ((HomeRecyclerAdapter) list.getAdapter()).getList()) {
			wids.add(card.video == null ? card.ct : card.video.wid);
		}
		return wids;
	}
}
