/*
 * Tests the message screens against a local ApiServer run per test: MyMsgActivity with its
 * comments and praises tabs, and MySysMsgActivity with its notices and pushes tabs. Tests sign in
 * by switching the Session user, reach each tab's fragment and adapter through private fields, and
 * wait for rows to arrive from the server before checking them. One test makes another user act
 * first, so the signed-in user has something to read; another holds back a second page to check
 * that a pull-to-refresh during it keeps the list.
 */
package com.belvilor.android.general_video.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.content.UserMsgContent;
import com.belvilor.android.general_video.dynamic.controller.DynamicActionController;
import com.belvilor.android.general_video.dynamic.ui.DynamicDetailActivity;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.fragments.BaseSOLVFragment;
import com.belvilor.android.general_video.ui.widget.PageSlidingIndicator;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyMsgActivityTest {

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
	 * Starts from the default user info and changes only the uid, so switching users between steps
	 * leaves the rest of the session alike.
	 */
	private static void login(String uid) {
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = uid;
		Session.getInstance().login(user);
	}

	/**
	 * The adapter is private to the fragment, so it is read by reflection.
	 */
	private static AbsCardAdapter adapter(BaseSOLVFragment fragment) {
		return ReflectionHelpers.getField(fragment, "mAdapter");
	}

	/**
	 * Null until the fragment's view exists, which is why the waits check it first.
	 */
	private static ListView list(BaseSOLVFragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.lv_my_kept);
	}

	/** 评论我的: 别人在我的动态下的评论和对我的评论的回复; 赞我的未读数在标签上, 看过就清零 */
	@Test
	public void commentsAndPraisesOfMyTrendsWithTheUnreadCount() throws Exception {
		login("u1001");
		// As u1001, praises u1003's dynamic t6003 so that the praises tab and its unread count
		// have one entry.
		DynamicActionController.getInstance().didDynamicPraise(RuntimeEnvironment.getApplication(), "t6003", "dynamic", false, "test");
		// Gives the praise request time to reach the server before switching the user.
		Thread.sleep(500);
		login("u1003");
		MyMsgActivity activity = Robolectric.buildActivity(MyMsgActivity.class).setup().get();
		BaseFragment[] tabs = ReflectionHelpers.getField(activity, "mFragments");
		// Tab 0 holds the comments and tab 1 the praises.
		BaseSOLVFragment[] fragments = {(BaseSOLVFragment) tabs[0], (BaseSOLVFragment) tabs[1]};
		waitFor(() -> list(fragments[0]) != null && adapter(fragments[0]).getCount() == 2);
		UserMsgContent.UserMsg msg = (UserMsgContent.UserMsg) adapter(fragments[0]).getItem(0);
		assertEquals("小鹿 评论了你的动态", msg.title);
		assertEquals("这只猫好聪明", msg.memberComment.comment.content);
		assertEquals("老周 回复了你的评论", ((UserMsgContent.UserMsg) adapter(fragments[0]).getItem(1)).title);
		TextView[] counts = ReflectionHelpers.getField(activity.mTitleBar.getPageIndicatorMatch(), "mCountViews");
		// The unread praise count shows on the second tab's label.
		waitFor(() -> "1".equals(counts[1].getText().toString()));

		((ViewPager) activity.findViewById(R.id.v_view_pager)).setCurrentItem(1);
		waitFor(() -> adapter(fragments[1]).getCount() == 1);
		assertEquals("小鹿 赞了你的动态", ((UserMsgContent.UserMsg) adapter(fragments[1]).getItem(0)).title);
		// Once the praises tab has been viewed, its count view is hidden.
		waitFor(() -> counts[1].getVisibility() != android.view.View.VISIBLE);
		// a praise opens the praised dynamic
		list(fragments[1]).performItemClick(null, list(fragments[1]).getHeaderViewsCount(), 0);
		Intent praised = shadowOf(activity).getNextStartedActivity();
		assertEquals(DynamicDetailActivity.class.getName(), praised.getComponent().getClassName());
		assertEquals("t6003", praised.getStringExtra("extra_dynamic_rid"));
	}

	/** 评论我的 with 27: scrolled to its end, then pulled down before rows 21-27 answer (a slow network): the newest 20 stay, the pull waits */
	@Test
	public void aPullWhileTheNextPageLoadsKeepsTheFirstPage() throws Exception {
		// Twenty-five comments go straight to the server as u1001; the 2 ms pause gives each its
		// own time, so their order is fixed.
		for (int i = 1; i <= 25; i++) {
			new java.net.URL("http://127.0.0.1:" + mServer.getPort() + "/api/comment/send.json?uid=u1001&type=dynamic&rid=t6003&content=c" + i).openStream().close();
			Thread.sleep(2);
		}
		login("u1003");
		MyMsgActivity activity = Robolectric.buildActivity(MyMsgActivity.class).setup().get();
		BaseSOLVFragment comments = (BaseSOLVFragment) ReflectionHelpers.<BaseFragment[]>getField(activity, "mFragments")[0];
		waitFor(() -> list(comments) != null && adapter(comments).getCount() == 20);
		// The answer to the second-page request (start=20) is held back, so the pull below happens
		// while that page is still loading.
		PlayActivityTest.answerLate(mServer, "start=20");
		// Scrolling to the last row asks for the next page; scrolling back to the top lets the
		// swipe start a pull.
		list(comments).setSelection(adapter(comments).getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		list(comments).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// A downward drag from y 20 to y 380 on the list, which starts a pull-to-refresh.
		PlayActivityTest.swipe(list(comments), 100, 20, 0, 380, 10);
		// 27 rows means the second page was appended to the first 20 and the pull did not replace
		// them.
		waitFor(() -> adapter(comments).getCount() == 27);
		List<UserMsgContent.UserMsg> rows = adapter(comments).getList();
		// The newest comment is still on top.
		assertEquals("c25", rows.get(0).memberComment.comment.content);
	}

	/** 系统通知是发给所有人的; 推送按日子分组, 列表到底时取前一天的 */
	@Test
	public void systemNoticesAndPushesByDay() throws Exception {
		login("u1003");
		// Notices are not tied to a user, so u1003 gets the same two.
		MySysMsgActivity activity = Robolectric.buildActivity(MySysMsgActivity.class).setup().get();
		BaseSOLVFragment[] fragments = ReflectionHelpers.getField(activity, "mFragments");
		waitFor(() -> list(fragments[0]) != null && adapter(fragments[0]).getCount() == 2);
		List<UserMsgContent.UserMsg> notices = adapter(fragments[0]).getList();
		assertEquals(2, notices.size());
		assertEquals("12月的新功能: 图文可以评论了", notices.get(0).title);

		// the newest day, then the day before when the list is scrolled to its end
		waitFor(() -> list(fragments[1]) != null && adapter(fragments[1]).getCount() > 0);
		// Selecting the last row reaches the end of the list, which loads the day before.
		list(fragments[1]).setSelection(adapter(fragments[1]).getCount() - 1);
		waitFor(() -> adapter(fragments[1]).getCount() >= 7);
		List<CardContent.Card> pushes = adapter(fragments[1]).getList();
		// Each day starts with a row titled by its date, followed by that day's video and article
		// cards.
		assertEquals("12月5日", pushes.get(0).title);
		assertEquals("w2002", pushes.get(1).video.wid);
		assertEquals("a6002", pushes.get(2).article.articleId);
		assertEquals("12月4日", pushes.get(3).title);
	}
}
