package com.belvilor.android.general_video.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.live.model.BillRecord;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.fragments.UserCashListFragment;
import com.belvilor.android.general_video.ui.fragments.UserRechargeListFragment;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The recharge and cash bill lists (another version's tabs of the bills page) list the server's bills of their type. */
@RunWith(RobolectricTestRunner.class)
public class UserBillListsTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		SignIn.as("u1003");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private static ListView show(UserBillActivity activity, BaseFragment fragment) throws InterruptedException {
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
		ListView list = fragment.getView().findViewById(R.id.home_list);
		waitFor(() -> list.getAdapter().getCount() > 1);
		return list;
	}

	@Test
	public void rechargeAndCashListsShowTheirBills() throws Exception {
		UserBillActivity activity = Robolectric.buildActivity(UserBillActivity.class).setup().get();
		ListView recharges = show(activity, UserRechargeListFragment.newInstance());
		assertEquals("b1", ((BillRecord) recharges.getAdapter().getItem(1)).id);
		ListView cash = show(activity, UserCashListFragment.newInstance());
		assertEquals("b3", ((BillRecord) cash.getAdapter().getItem(1)).id);
	}

	/** The list of the tab shown, once its load is over. */
	private static ListView shownList(UserBillActivity activity) throws InterruptedException {
		int tab = ((android.support.v4.view.ViewPager) activity.findViewById(R.id.v_view_pager)).getCurrentItem();
		BaseFragment fragment = ReflectionHelpers.<BaseFragment[]>getField(activity, "mFragments")[tab];
		waitFor(() -> fragment.getView() != null && ((LoadStatusView) fragment.getView().findViewById(R.id.lsv_context)).status != 0);
		return fragment.getView().findViewById(R.id.home_list);
	}

	/** The ids of the bills a list shows. */
	private static List<String> bills(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof BillRecord) {
				ids.add(((BillRecord) list.getAdapter().getItem(i)).id);
			}
		}
		return ids;
	}

	/** 我的账单: each tab lists its own bills; a long press deletes a bill, 清空 its tab's bills, on the server too */
	@Test
	public void theTabsListTheirBillsWhichALongPressOrClearingDeletes() throws Exception {
		UserBillActivity activity = Robolectric.buildActivity(UserBillActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.page_indicator)).getChildAt(0);
		assertEquals(Arrays.asList("b1"), bills(shownList(activity)));
		tabs.getChildAt(2).performClick();
		assertEquals(Arrays.asList("b2"), bills(shownList(activity)));
		// 清空 the income bills
		Tap.on(((BaseTitleBar) activity.findViewById(R.id.title_bar)).mImageAction);
		Tap.on(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
		assertTrue(bills(shownList(activity)).isEmpty());
		// a long press on the cash bill deletes it
		tabs.getChildAt(1).performClick();
		ListView cash = shownList(activity);
		assertEquals(Arrays.asList("b3"), bills(cash));
		cash.getChildAt(cash.getHeaderViewsCount() - cash.getFirstVisiblePosition()).performLongClick();
		assertTrue(bills(cash).isEmpty());
		// the server deleted them: the page opened again lists none of them, the recharge bill still
		for (String type : new String[]{"income", "cash"}) {
			waitFor(() -> serverBills(type).contains("\"bills\":[]"));
		}
		assertTrue(serverBills("recharge").contains("\"b1\""));
	}

	/** 清空 on a tab with no bills opens no dialog: it says the tab has no bills yet */
	@Test
	public void clearingATabWithoutBillsSaysItHasNone() throws Exception {
		SignIn.as("u1001");
		UserBillActivity activity = Robolectric.buildActivity(UserBillActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.page_indicator)).getChildAt(0);
		View clear = ((BaseTitleBar) activity.findViewById(R.id.title_bar)).mImageAction;
		assertTrue(bills(shownList(activity)).isEmpty());
		clear.performClick();
		assertEquals("还没有充值记录", ShadowToast.getTextOfLatestToast());
		tabs.getChildAt(1).performClick();
		assertTrue(bills(shownList(activity)).isEmpty());
		clear.performClick();
		assertEquals("还没有提现记录", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** The server's answer to the bills of a type of the signed-in user */
	private String serverBills(String type) {
		try (java.util.Scanner in = new java.util.Scanner(new java.net.URL("http://127.0.0.1:" + mServer.getPort()
				+ "/api/user/bill.json?uid=u1003&type=" + type).openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
