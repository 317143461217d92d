/*
 * Shows the product list in a PayView and, when the user picks one, creates an order through
 * OrderTask and only after it is created hands it to PayTask to start the chosen payment. The
 * payment outcome comes back as a local broadcast. Alipay or WeChat success sets RESULT_OK and
 * closes the page, and every other action shows a toast. The receiver is registered in onCreate
 * and unregistered in onDestroy, so it listens exactly as long as the activity lives.
 */
package com.belvilor.android.general_video.pay.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.live.model.WaDeal;
import com.belvilor.android.general_video.live.view.PayView;
import com.belvilor.android.general_video.pay.content.Order;
import com.belvilor.android.general_video.pay.task.OrderTask;
import com.belvilor.android.general_video.pay.task.PayTask;
import com.belvilor.android.general_video.ui.BaseActivity;

/**
 * 充值页: 列出商品, 选中后创建订单并调起支付; 支付成功时 RESULT_OK 返回启动方
 */
public class PayActivity extends BaseActivity implements PayView.OnStartPayListener {

	private PayView mPayView;

	/**
	 * Actions not matched by name fall into the last branch, so both "action_alipay_fail" and
	 * "action_wx_pay_fail" registered in onCreate show the failure toast.
	 */
	private final BroadcastReceiver mPayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_alipay_success".equals(action) || "action_wx_pay_success".equals(action)) {
				// The result is set before finish() so the starting activity receives RESULT_OK in
				// onActivityResult.
				PayActivity.this.setResult(RESULT_OK);
				finish();
			} else if ("action_alipay_waiting".equals(action)) {
				CommonUtil.showToast(PayActivity.this, "支付结果确认中", 0);
			} else if ("action_alipay_cancel".equals(action)) {
				CommonUtil.showToast(PayActivity.this, "支付已取消", 0);
			} else {
				CommonUtil.showToast(PayActivity.this, "支付失败", 0);
			}
		}
	};

	/**
	 * @param buyType     购买类型 (wadiamond / wacoin)
	 * @param refer       来源
	 * @param requestCode 从 Activity 启动时的请求码, 支付成功回 RESULT_OK
	 */
	public static void invoke(Context context, String buyType, String refer, int requestCode) {
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("buy_type", buyType);
		intent.putExtra("source_refer", refer);
		// Only an Activity can get a result back. From any other Context the page starts without
		// one, and Android requires FLAG_ACTIVITY_NEW_TASK there.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPayView = new PayView(this);
		setContentView(mPayView);
		// Alipay is the pay type PayView starts with; the buy type is whatever the caller put in
		// the intent and may be null.
		mPayView.setRefer(getRefer(), PayTask.TYPE_ALIPAY, getIntent().getStringExtra("buy_type"), false);
		mPayView.setOnStartPayListener(this);
		// The listener is set before products load, so a choice made right after loading reaches
		// startPay.
		mPayView.loadProductData();

		IntentFilter filter = new IntentFilter();
		filter.addAction("action_alipay_success");
		filter.addAction("action_alipay_waiting");
		filter.addAction("action_alipay_cancel");
		filter.addAction("action_alipay_fail");
		filter.addAction("action_wx_pay_success");
		filter.addAction("action_wx_pay_fail");
		LocalBroadcastManager.getInstance(this).registerReceiver(mPayReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here matches the registration in onCreate, so no broadcast reaches a
		// destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mPayReceiver);
		super.onDestroy();
	}

	@Override
	public String getRefer() {
		return "pay";
	}

	@Override
	public void startPay(final String payType, String buyType, WaDeal waDeal) {
		// payType is final because the order callback uses it later to pick the payment channel;
		// payment starts only from createOrderSuc.
		new OrderTask().createOrder(this, payType, buyType, waDeal, new OrderTask.OnCreateOrderListener() {
			@Override
			public void createOrderSuc(Order order) {
				new PayTask().startPay(PayActivity.this, payType, order);
			}
		});
	}
}
