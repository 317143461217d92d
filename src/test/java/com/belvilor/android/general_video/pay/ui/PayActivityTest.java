package com.belvilor.android.general_video.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;

import com.belvilor.android.general_video.pay.content.Order;
import com.belvilor.android.general_video.pay.task.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	/** An Alipay order started from the pay screen ends unpaid: fail toast, no RESULT_OK, screen stays. */
	@Test
	public void alipayOrderEndsUnpaid() throws Exception {
		PayActivity activity = Robolectric.buildActivity(PayActivity.class,
				new Intent().putExtra("buy_type", "wadiamond")).setup().get();
		Order order = new Order();
		order.alipayOrderInfo = "out_trade_no=1";
		new PayTask().startPay(activity, PayTask.TYPE_ALIPAY, order);
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertNotEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
	}
}
