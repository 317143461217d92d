/*
 * Tests the topic pages against an ApiServer stub on its own port. setUp points the app's API base
 * URL pref at that stub and resets WaquAPI so it reads the pref again; tearDown removes the pref
 * and resets again. The tests cover the category list, its 更多 category page, editing the followed
 * topics, headline tabs and the hot-topics search. Each page is built from the intent its starter
 * records, and idleUntil polls the main looper until server data shows.
 */
package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ShadowSandboxAuthority;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.adapters.TopicGridAdapter;
import com.belvilor.android.general_video.ui.card.CardIncludeTopicsView;
import com.belvilor.android.general_video.ui.widget.SearchTopicView;
import com.belvilor.android.general_video.ui.fragments.HeadlineFragment;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowSandboxAuthority.class)
public class TopicsActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		// Port 0 leaves the choice of port to the stub; the port actually used is read back with
		// getPort on the next line and in the tests.
		mServer = ApiServer.start(0);
		PrefsUtil.saveCommonStringPrefs("url_waqu_api", "http://127.0.0.1:" + mServer.getPort() + "/");
		// WaquAPI is a singleton, so without this reset it would keep the host it read before the
		// pref changed.
		WaquAPI.getInstance().reset();
	}

	@After
	public void tearDown() {
		mServer.stop();
		// The key is removed before the reset, so WaquAPI goes back to its default host for later
		// tests.
		PrefsUtil.deleteCommonKey("url_waqu_api");
		WaquAPI.getInstance().reset();
	}

	private static void idleUntil(Callable<Boolean> done) throws Exception {
		// Up to 2000 checks 10 ms apart (about 20 s). It returns quietly on timeout, and the
		// assertion that follows fails instead.
		for (int i = 0; i < 2000 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static ViewGroup root(Activity activity) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void categoriesOfferTopicsToLikeAndMoreOpensTheCategory() throws Exception {
		// a topic followed on the server (as from the home's hot topics) shows followed
		com.belvilor.android.general_video.SignIn.as("u1003");
		// Follows music for u1003 straight on the server before the page opens. Opening the stream
		// is enough to send the request, and closing it releases the connection.
		new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/topic/attend.json?tag=music&uid=u1003").openStream().close();
		TopicsActivity topics = Robolectric.buildActivity(TopicsActivity.class).setup().get();
		// The page's second child is a ScrollView. Its single LinearLayout holds, for each
		// category, a title view followed by that category's card.
		final LinearLayout content = (LinearLayout) ((ScrollView) root(topics).getChildAt(1)).getChildAt(0);
		idleUntil(() -> content.getChildCount() > 0);
		assertEquals("娱乐", ((TextView) content.getChildAt(0)).getText().toString());
		CardIncludeTopicsView fun = (CardIncludeTopicsView) content.getChildAt(1);
		assertEquals("搞笑", fun.getTopics().get(0).name);
		// The card ends with a 更多 entry after the category's real topics.
		assertEquals("更多", fun.getTopics().get(fun.getTopics().size() - 1).name);
		// The follow made on the server only, at the start, is now in the local TopicDao, so
		// loading the page carried it over.
		assertTrue(TopicDao.getInstance().liked("music"));

		// the like button of 搞笑 keeps the like and flips
		View cell = ((ViewGroup) fun.getChildAt(0)).getChildAt(0);
		// Index 0 of the first row is 搞笑, the card's first topic.
		TextView like = (TextView) cell.findViewById(R.id.tv_action_like);
		like.performClick();
		assertTrue(TopicDao.getInstance().liked("funny"));
		assertEquals(topics.getString(R.string.app_btn_attended), like.getText().toString());

		// 更多 opens the category, with no key to follow it; it shows the category's groups of topics, a topic opens its page
		ViewGroup row = (ViewGroup) fun.getChildAt(0);
		// The last cell of the row is 更多; it has no like key.
		assertEquals(View.GONE, row.getChildAt(row.getChildCount() - 1).findViewById(R.id.tv_action_like).getVisibility());
		// The 更多 cell opens its category through its img_share view, not a like key.
		row.getChildAt(row.getChildCount() - 1).findViewById(R.id.img_share).performClick();
		Intent more = shadowOf(topics).getNextStartedActivity();
		assertEquals("g_fun", more.getStringExtra("select_cid"));
		final UserTopicActivity category = Robolectric.buildActivity(UserTopicActivity.class, more).setup().get();
		// mCurSelTopic is set only once the categories come back from the server.
		idleUntil(() -> category.mCurSelTopic != null);
		assertEquals("娱乐", category.mCurSelTopic.name);
		ListView groups = (ListView) ((ViewGroup) root(category).getChildAt(1)).getChildAt(1);
		TopicGridAdapter adapter = (TopicGridAdapter) groups.getAdapter();
		assertEquals(2, adapter.getCount());
		View group = adapter.getView(0, null, groups);
		// The group label is the group's name followed by its topic count, 2 here.
		assertEquals("热门   2", ((TextView) group.findViewById(R.id.tv_topic_lab)).getText().toString());
		GridView grid = (GridView) group.findViewById(R.id.gv_topic_view);
		// Position 1 of the 热门 group is music.
		grid.performItemClick(null, 1, 1);
		Intent topic = shadowOf(category).getNextStartedActivity();
		assertEquals(TopicVideosActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("music", ((Topic) topic.getSerializableExtra("topic")).cid);
	}

	@Test
	public void editingMyTopicsUnlikesAndTellsTheCaller() {
		Topic pets = new Topic();
		pets.cid = "pets";
		pets.name = "萌宠";
		// Status 1 marks the saved topic as followed, so the edit grid lists it as its only cell.
		pets.status = 1;
		TopicDao.getInstance().save(pets);
		TopicsEditActivity edit = Robolectric.buildActivity(TopicsEditActivity.class).setup().get();
		GridView grid = (GridView) root(edit).getChildAt(1);
		assertEquals(1, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		// The remove mark stays hidden until edit mode is on.
		assertEquals(View.GONE, cell.findViewById(R.id.img_like_lay).getVisibility());
		TextView editTv = (TextView) root(edit).getChildAt(0);
		editTv.performClick();
		assertEquals("完成", editTv.getText().toString());
		// Idling lets the grid lay out its cells again for edit mode, before a child's mark is
		// tapped.
		shadowOf(Looper.getMainLooper()).idle();
		Tap.on(grid.getChildAt(0).findViewById(R.id.img_like_lay));
		assertFalse(TopicDao.getInstance().liked("pets"));
		edit.finish();
		ShadowActivity shadow = shadowOf(edit);
		// The result reaches the caller after finish: RESULT_OK, with a flag saying a follow
		// changed.
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertTrue(shadow.getResultIntent().getBooleanExtra("extra_topic_change_like", false));
	}

	@Test
	public void headlinesShowOneTabPerHeadlineTopicOfTheServer() throws Exception {
		Topic topic = new Topic();
		// The headline topic's cid is h.
		topic.cid = "h";
		topic.name = "头条";
		Intent intent = new Intent().putExtra("topic", topic);
		HeadlineActivity headline = Robolectric.buildActivity(HeadlineActivity.class, intent).setup().get();
		final ViewPager pager = (ViewPager) headline.findViewById(R.id.view_pager);
		// The pager gets its adapter only after the server's list of headline topics arrives, one
		// tab per topic.
		idleUntil(() -> pager.getAdapter() != null);
		HeadlineActivity.IndicatorAdapter adapter = (HeadlineActivity.IndicatorAdapter) pager.getAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals("搞笑", adapter.getTitle(0));
		assertEquals("音乐", adapter.getTitle(1));
		// a tap on its tab shows the second
		Tap.on(((ViewGroup) ((ViewGroup) headline.findViewById(R.id.page_indicator)).getChildAt(0)).getChildAt(1));
		assertEquals(1, pager.getCurrentItem());
		// the first tab shows the videos of 搞笑
		final HeadlineFragment first = (HeadlineFragment) adapter.mFragments[0];
		idleUntil(() -> first.getCards() != null && !first.getCards().isEmpty());
		// The first card of the 搞笑 tab is the stub's video w2004.
		assertEquals("w2004", first.getCards().get(0).video.wid);
	}

	@Test
	public void hotTopicsFindByWordAndHandThePickBackFirstNextTime() throws Exception {
		// A TopicsEditActivity serves as the caller; invoke only records the intent the hot-topics
		// page is built from.
		TopicsEditActivity caller = Robolectric.buildActivity(TopicsEditActivity.class).setup().get();
		HotTopicsActivity.invoke(caller);
		final HotTopicsActivity hot = Robolectric.buildActivity(HotTopicsActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		final GridView grid = (GridView) hot.findViewById(R.id.gv_topic_view);
		idleUntil(() -> grid.getAdapter().getCount() > 0);
		assertEquals(4, grid.getAdapter().getCount());
		EditText keyword = ((SearchTopicView) hot.findViewById(R.id.v_search_title)).mKeywordEdit;
		keyword.setText("音");
		// The search runs on the keyboard's search action, not on text change.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// "音" narrows the four topics to one, music.
		idleUntil(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(hot).getResultCode());
		Topic picked = (Topic) shadowOf(hot).getResultIntent().getSerializableExtra("hot_topic");
		// A picked cell finishes the page with RESULT_OK, and the topic is carried under
		// hot_topic.
		assertEquals("music", picked.cid);

		// Built with no intent, as a later visit. The topic picked last time is listed first.
		final HotTopicsActivity again = Robolectric.buildActivity(HotTopicsActivity.class).setup().get();
		final GridView grid2 = (GridView) again.findViewById(R.id.gv_topic_view);
		idleUntil(() -> grid2.getAdapter().getCount() > 0);
		assertEquals("music", ((CardContent.Card) grid2.getAdapter().getItem(0)).topic.cid);
		// and once: the four topics, four cells
		assertEquals(4, grid2.getAdapter().getCount());
	}
}
