/*
 * Robolectric tests that drive PayActivity down two payment paths, each ending unpaid. The first
 * hands PayTask.startPay a hand-built Alipay Order. The second starts the local ApiServer stub,
 * signs in, picks WeChat, waits for the product list to load and clicks a product. Each outcome
 * arrives later on the main looper, so both tests poll until a toast appears before checking the
 * result code.
 */
package com.belvilor.android.general_video.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor;

import android.app.Activity;
import android.content.Intent;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.live.model.WaDeal;
import com.belvilor.android.general_video.live.view.PayView;
import com.belvilor.android.general_video.pay.content.Order;
import com.belvilor.android.general_video.pay.task.PayTask;

import com.belvilor.android.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	/** An Alipay order started from the pay screen ends unpaid: fail toast, no RESULT_OK, screen stays. */
	@Test
	public void alipayOrderEndsUnpaid() throws Exception {
		// setup() runs the activity through create, start and resume, so its views exist before
		// the payment starts.
		PayActivity activity = Robolectric.buildActivity(PayActivity.class,
				new Intent().putExtra("buy_type", "wadiamond")).setup().get();
		Order order = new Order();
		order.alipayOrderInfo = "out_trade_no=1";
		new PayTask().startPay(activity, PayTask.TYPE_ALIPAY, order);
		// Polls at most 100 rounds of 20 ms, about two seconds, and idles the main looper each
		// round so posted callbacks run; if no toast appears, the next assertion fails on null
		// text.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// An activity that never calls setResult keeps RESULT_CANCELED, so this holds both when
		// the failure sets a result and when it sets none.
		assertNotEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
	}

	/** WeChat: the products and the order come from the server; WeChat answers unpaid */
	@Test
	public void wechatPurchaseEndsUnpaid() throws Exception {
		// The stub must be listening before sign-in and the activity's requests; the finally block
		// frees the port even when an assertion fails.
		ApiServer server = ApiServer.start(ApiServer.DEFAULT_PORT);
		try {
			SignIn.as("u1003");
			PayActivity activity = Robolectric.buildActivity(PayActivity.class,
					new Intent().putExtra("buy_type", "wacoin")).setup().get();
			Tap.on(activity.findViewById(R.id.rlayout_wxpay));
			assertEquals("选择支付方式：微信支付", ((android.widget.TextView) activity.findViewById(R.id.tv_pay_type)).getText().toString());
			// Reads private fields by name, so renaming mPayView or mAdapter breaks this test, not
			// the build.
			PayView view = ReflectionHelpers.getField(activity, "mPayView");
			android.widget.BaseAdapter adapter = ReflectionHelpers.getField(view, "mAdapter");
			waitFor(() -> adapter.getCount() == 2);
			assertEquals("300蛙币", ((WaDeal) adapter.getItem(1)).name);
			assertEquals("￥30.0", ((android.widget.TextView) adapter.getView(1, null, null).findViewById(R.id.tv_price)).getText().toString());
			// Position 1 is the 300-coin deal whose name and price were just checked.
			view.onItemClick(null, null, 1);
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
			assertNotEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
		} finally {
			server.stop();
		}
	}
}
