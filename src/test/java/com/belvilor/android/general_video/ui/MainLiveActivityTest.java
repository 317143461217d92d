package com.belvilor.android.general_video.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.dynamic.card.CardPlaybackItemView;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.general_video.live.txy.AvLiveActivityTest;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.PgcUserContent;
import com.belvilor.android.general_video.content.ServiceConfigContent;
import com.belvilor.android.general_video.task.ServiceConfigTask;
import com.belvilor.android.general_video.task.SyncUserInfoTask;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.LiveNoticeListActivity;
import com.belvilor.android.general_video.live.txy.view.CardForecastLiveView;
import com.belvilor.android.general_video.live.txy.recomment_live.view.CardLiveBigVideoView;
import com.belvilor.android.general_video.ui.card.CardSmallLiveView;
import com.belvilor.android.general_video.ui.widget.PageSlidingIndicator;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainLiveActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		AvLiveActivityTest.leaveRooms();
		mServer.stop();
	}

	private static void collect(View v, Class<?> type, List<View> into) {
		if (type.isInstance(v)) {
			into.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, into);
			}
		}
	}

	/** The cards that the list of the tab makes for its items (the list lays out none here). */
	private static List<View> cardsOnTab(MainLiveActivity activity, int tab, Class<?> type) throws InterruptedException {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.v_view_pager);
		pager.setCurrentItem(tab, false);
		List<View> cards = new ArrayList<View>();
		for (int i = 0; i < 500 && cards.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			List<View> lists = new ArrayList<View>();
			collect(pager.getChildAt(0).getRootView(), com.belvilor.android.general_video.ui.widget.QuickReturnListView.class, lists);
			for (View l : lists) {
				ListView list = (ListView) l;
				for (int p = list.getHeaderViewsCount(); p < list.getAdapter().getCount(); p++) {
					View card = list.getAdapter().getView(p, null, list);
					if (type.isInstance(card)) {
						cards.add(card);
					}
				}
				if (!cards.isEmpty()) {
					break;
				}
			}
		}
		return cards;
	}

	/** The hot tab lists the rooms on air as big cards, most people first; a tap enters the room. */
	@Test
	public void liveTabsListTheRoomsOnAirAndACardEntersItsRoom() throws InterruptedException {
		MainLiveActivity activity = Robolectric.buildActivity(MainLiveActivity.class).setup().get();
		// one search, on the left: the tabs have the bar's room
		assertEquals(View.GONE, org.robolectric.util.ReflectionHelpers.<com.belvilor.android.general_video.ui.extendviews.BaseTitleBar>getField(activity, "mTitleBar").mImageSearch.getVisibility());
		List<View> hot = cardsOnTab(activity, 1, CardLiveBigVideoView.class);
		assertEquals(2, hot.size());
		assertEquals("l5001", ((CardLiveBigVideoView) hot.get(0)).mCard.live.lsid);
		// no network: the card says so and opens nothing
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		hot.get(1).performClick();
		assertEquals(activity.getString(R.string.net_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		shadowOf(cm).setActiveNetworkInfo(network);
		// nobody signed in and no guest (the start's guest sync may have reached the server this test started): the sign-in screen first
		com.belvilor.android.framework.utils.PrefsUtil.saveCommonStringPrefs("flag_guest_user_info", "");
		com.belvilor.android.general_video.utils.GuestInfoManager.getInstance().updateGuestInfo(null);
		hot.get(1).performClick();
		assertEquals(LoginControllerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		SignIn.as("u1003");
		hot.get(1).performClick();
		Intent room = shadowOf(activity).getNextStartedActivity();
		assertEquals(AvLiveActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("l5002", ((Live) room.getSerializableExtra(AvLiveActivity.EXTRA_LIVE)).lsid);

		// the newest tab: small cards, newest first
		List<View> newest = cardsOnTab(activity, 3, CardSmallLiveView.class);
		assertTrue(newest.size() >= 2);
		assertEquals("l5002", ((CardSmallLiveView) newest.get(0)).mCard.live.lsid);
	}

	/** The dynamics count that a start's ServiceConfigTask keeps for the live tab (直播 N). */
	private static int dynamicCountAtAStart() throws InterruptedException {
		PrefsUtil.saveCommonIntPrefs("flag_update_dynamic_count", -1);
		new ServiceConfigTask().start(ServiceConfigContent.class);
		for (int i = 0; i < 500 && PrefsUtil.getCommonIntPrefs("flag_update_dynamic_count", -1) == -1; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return PrefsUtil.getCommonIntPrefs("flag_update_dynamic_count", -1);
	}

	/** The dynamic tab: an anchor with a bound phone (as the start's user sync brings it) has 发动态, and her own replay's card shows its running time and deletes it; the dynamics seen there count no more at the next start. */
	@Test
	public void dynamicTabOffersPostingAndTheAnchorsReplayDeletes() throws Exception {
		SignIn.as("u1001");
		new SyncUserInfoTask().start(PgcUserContent.class);
		for (int i = 0; i < 500 && Session.getInstance().getCurUserInfo().bindMobile == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// the one dynamic of another anchor (老周's), which the 动态 page lists, followed or not
		assertEquals(1, dynamicCountAtAStart());
		MainLiveActivity activity = Robolectric.buildActivity(MainLiveActivity.class).setup().get();
		// the title bar's first tab, 动态
		List<View> indicators = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(), PageSlidingIndicator.class, indicators);
		Tap.on(((ViewGroup) ((ViewGroup) indicators.get(0)).getChildAt(0)).getChildAt(0));
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.v_view_pager)).getCurrentItem());
		// its page has slid in (the slide's frames are not drawn here)
		((ViewPager) activity.findViewById(R.id.v_view_pager)).computeScroll();
		((ViewPager) activity.findViewById(R.id.v_view_pager)).computeScroll();
		ListView dynamics = (ListView) ((View) activity.findViewById(R.id.iv_send_dynamic).getParent()).findViewById(R.id.home_list);
		View mine = null;
		for (int i = 0; i < 500 && mine == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			// the finger scrolls down the list to her replay
			dynamics.scrollListBy(dynamics.getHeight() / 2);
			List<View> replays = new ArrayList<View>();
			collect(dynamics, CardPlaybackItemView.class, replays);
			for (View replay : replays) {
				if (((CardPlaybackItemView) replay).mCard.trend.live.anchor.uid.equals("u1001")) {
					mine = replay;
				}
			}
		}
		// her live, on air, shows how long it has run (hours, not the years since the data's dates)
		String running = ((android.widget.TextView) mine.findViewById(R.id.tv_video_duration)).getText().toString();
		assertTrue(running, running.matches("0\\d:\\d\\d:\\d\\d"));
		dynamics.scrollListBy(mine.getTop());
		Tap.on(mine.findViewById(R.id.iv_video_delete));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		// a picture dynamic's 评论 opens the comment bar with the keyboard (whose closing brings back what it hid)
		List<View> pictures = new ArrayList<View>();
		for (int i = 0; i < dynamics.getAdapter().getCount() && pictures.isEmpty(); i++) {
			collect(dynamics.getAdapter().getView(i, null, dynamics), com.belvilor.android.general_video.dynamic.view.DynamicPicTextView.class, pictures);
		}
		android.view.inputmethod.InputMethodManager input = (android.view.inputmethod.InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		org.robolectric.shadows.ShadowInputMethodManager keyboard = shadowOf(input);
		pictures.get(0).findViewById(R.id.tv_send_comment).performClick();
		assertTrue(keyboard.isSoftInputVisible());
		// and again, after the keyboard was put away
		input.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
		assertFalse(keyboard.isSoftInputVisible());
		pictures.get(0).findViewById(R.id.tv_send_comment).performClick();
		assertTrue(keyboard.isSoftInputVisible());
		activity.findViewById(R.id.rlayout_send_comment).performClick();
		assertFalse(keyboard.isSoftInputVisible());
		Tap.on(activity.findViewById(R.id.iv_send_dynamic));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(0, dynamicCountAtAStart());
	}

	/** The notices tab lists the forecasts as fore-notice cards; a tap opens the notice list. */
	@Test
	public void noticesTabListsForecastCardsThatOpenTheNoticeList() throws InterruptedException {
		MainLiveActivity activity = Robolectric.buildActivity(MainLiveActivity.class).setup().get();
		List<View> notices = cardsOnTab(activity, 2, CardForecastLiveView.class);
		assertEquals(1, notices.size());
		assertEquals("l5004", ((CardForecastLiveView) notices.get(0)).mCard.prelive.lsid);
		notices.get(0).findViewById(R.id.forecast_live_img).performClick();
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(LiveNoticeListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("livedraft", list.getStringExtra("refer_cid"));
	}
}
