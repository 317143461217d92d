package com.belvilor.android.general_video.ui;

import android.widget.ListView;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.live.model.BillRecord;
import com.belvilor.android.general_video.R;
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

import static com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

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
}
