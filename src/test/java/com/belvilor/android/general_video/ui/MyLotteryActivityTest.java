/*
 * Tests the lottery screen for a signed-in buyer who is not yet bound to a manager's room, against
 * a local ApiServer run per test. The test waits for the first load to show only the bind page,
 * submits an empty id, an unknown id and a known one, and checks the toast or the page that each
 * one brings.
 */
package com.belvilor.android.general_video.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.R;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MyLotteryActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		// A fresh server each test, so a binding made here does not carry over to later tests.
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		SignIn.as("u1003");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** 未绑定时显示绑定页; 空号只提示, 不存在的房间号是服务端的提示, 绑定主播房间后显示购彩页 */
	@Test
	public void aBuyerBindsToAManagersRoom() throws Exception {
		MyLotteryActivity activity = Robolectric.buildActivity(MyLotteryActivity.class).setup().get();
		View bindPage = activity.findViewById(R.id.ll_bind_lottery_page);
		// the layout shows both pages until the first load answers
		waitFor(() -> bindPage.getVisibility() == View.VISIBLE && activity.findViewById(R.id.ll_buyer_page).getVisibility() == View.GONE);
		// With the id field empty the screen itself answers with a prompt; the toast text comes
		// from the input_anchor_uid string resource.
		activity.findViewById(R.id.tv_submit).performClick();
		assertEquals(activity.getString(R.string.input_anchor_uid), ShadowToast.getTextOfLatestToast());
		EditText id = activity.findViewById(R.id.et_manager_id);
		id.setText("999");
		activity.findViewById(R.id.tv_submit).performClick();
		// This toast comes from the server's reply for id 999, so it must be waited for.
		waitFor(() -> "没有这个管理员".equals(ShadowToast.getTextOfLatestToast()));
		id.setText("1001");
		activity.findViewById(R.id.tv_submit).performClick();
		// A successful bind swaps to the buyer page, which then shows the manager's name.
		waitFor(() -> activity.findViewById(R.id.ll_buyer_page).getVisibility() == View.VISIBLE);
		assertEquals("小鹿", ((TextView) activity.findViewById(R.id.tv_manager_name)).getText().toString());
		assertEquals(View.GONE, bindPage.getVisibility());
		// the buyer's page offers no other binding
		assertFalse(activity.findViewById(R.id.tv_submit).isShown());
	}
}
