/*
 * Tests the 蛙币 exchange page against the stub server on the default port, with u1003 signed in
 * before each test. The page loads both wallet balances asynchronously, and the count typed in
 * gives the 蛙钻 cost. A submit either moves both balances after the server answers, or is stopped
 * on the client by a toast or a recharge dialog.
 */
package com.belvilor.android.general_video.ui;

import android.widget.EditText;
import android.widget.TextView;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.view.LiveExistDialog;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WaCoinExchangeActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		// The page loads the signed-in user's wallet, so u1003 must be in session before the
		// activity is built.
		SignIn.as("u1003");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** 钱包来自服务端; 25 蛙币 costs 3 蛙钻 at rate 10; the exchange moves both balances */
	@Test
	public void exchangeMovesTheBalances() throws Exception {
		WaCoinExchangeActivity activity = Robolectric.buildActivity(WaCoinExchangeActivity.class).setup().get();
		TextView wacoin = activity.findViewById(R.id.tv_user_has_wacoin);
		TextView diamond = activity.findViewById(R.id.tv_has_diamond);
		// Waiting for the 蛙钻 balance is enough: 蛙币 is asserted right after it, so both come from
		// the same load.
		waitFor(() -> "12".equals(diamond.getText().toString()));
		assertEquals("60", wacoin.getText().toString());
		((EditText) activity.findViewById(R.id.ed_ex_wacoin_count)).setText("25");
		// At rate 10, 25 蛙币 need 2.5 蛙钻, which is shown rounded up to 3.
		assertEquals("3", ((TextView) activity.findViewById(R.id.tv_exchange_diamond)).getText().toString());
		activity.findViewById(R.id.tv_submit).performClick();
		// After the exchange, 60 + 25 = 85 蛙币 and 12 − 3 = 9 蛙钻.
		waitFor(() -> "85".equals(wacoin.getText().toString()));
		assertEquals("9", diamond.getText().toString());
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
	}

	/** 数量为 0 只提示; 蛙钻不足 opens the recharge dialog and sends nothing */
	@Test
	public void badCountsAreStoppedBeforeTheServer() throws Exception {
		WaCoinExchangeActivity activity = Robolectric.buildActivity(WaCoinExchangeActivity.class).setup().get();
		TextView diamond = activity.findViewById(R.id.tv_has_diamond);
		waitFor(() -> "12".equals(diamond.getText().toString()));
		EditText count = activity.findViewById(R.id.ed_ex_wacoin_count);
		// A zero count only shows a toast and opens no dialog.
		count.setText("0");
		activity.findViewById(R.id.tv_submit).performClick();
		assertEquals("请输入正确的兑换数量", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		// 200 蛙币 need 20 蛙钻, more than the 12 held, so the recharge dialog opens and the balance
		// stays at 12.
		count.setText("200");
		activity.findViewById(R.id.tv_submit).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LiveExistDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("12", diamond.getText().toString());
	}
}
