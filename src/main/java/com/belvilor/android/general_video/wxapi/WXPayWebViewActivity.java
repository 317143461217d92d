/*
 * Loads an order's H5 pay page with the order's referUrl as the Referer header, and meanwhile
 * polls the server for that order's pay result. The polling runs through a handler message loop:
 * message 1 calls startLoopPay, which counts attempts and either sends a check request or gives up
 * with action_wx_pay_fail. Each request callback either broadcasts action_wx_pay_success and
 * finishes, or posts message 1 again after 5 seconds. finish and onDestroy remove pending message
 * 1, so polling stops with the activity.
 */
package com.belvilor.android.general_video.wxapi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.components.WeakHandler;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.pay.content.Order;
import com.belvilor.android.general_video.pay.content.PayResultContent;
import com.belvilor.android.general_video.ui.BaseWebviewActivity;
import com.belvilor.android.general_video.ui.extendviews.CommonWebView;

import java.util.HashMap;

public class WXPayWebViewActivity extends BaseWebviewActivity {
	private Order mOrder;
	private ProgressDialog mProDialog;
	/**
	 * Starts at 60 and is incremented before each check, so counts 61 to 70 send ten checks and 71
	 * gives up.
	 */
	private int mLoopCount;
	private PayResultHandler mHandler;

	/**
	 * Left empty, so titles passed here do not replace the fixed title set in initView.
	 */
	@Override
	public void setWebViewTitle(String title) {
	}

	@Override
	public String getRefer() {
		return "h5_pay";
	}

	/**
	 * mwebUrl becomes the page url, and referUrl rides in message.content for the Referer header.
	 * The whole Order is passed so polling can read orderId and requestId.
	 */
	public static void invoke(Context context,Order order){
		Intent intent = new Intent(context, WXPayWebViewActivity.class);
		Message message = new Message();
		message.url = order.mwebUrl;
		message.content = order.referUrl;
		intent.putExtra("extra_message", message);
		intent.putExtra("order", order);
		context.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		getExtra();
		// getExtra must run first. Without a message or url the activity finishes before the
		// layout loads, so the handler is never created and no polling starts.
		if(message == null || StringUtil.isNull(message.url)){
			finish();
			return;
		}
		setContentView(R.layout.layer_wx_pay_webview);
		initView();
		HashMap<String,String> header  = new HashMap<String,String>();
		header.put("Referer", message.content);
		reLoad(message.url, header);
	}

	private void getExtra() {
		message = (Message) getIntent().getSerializableExtra("extra_message");
		mOrder = (Order) getIntent().getSerializableExtra("order");
	}

	private void initView() {
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mAction.setVisibility(View.GONE);
		mWebView = (CommonWebView) findViewById(R.id.common_webview);
		mPBar = (ProgressBar) findViewById(R.id.progress_bar);
		mTitleBar.mTitleContent.setText("获取支付信息");
		// Together with the limit of 70 in startLoopPay, this allows ten checks.
		mLoopCount = 60;
		mHandler = new PayResultHandler(this);
		// The first check is sent immediately, without the 5-second delay used for retries.
		mHandler.sendEmptyMessage(1);
		mProDialog = MProgressDialog.dialog(this, "获取支付信息...");
	}

	@Override
	public void finish() {
		// Runs on success, on timeout and on missing extras, so the dialog closes and queued polls
		// are cancelled on every exit through finish.
		if(mProDialog != null && mProDialog.isShowing()){
			mProDialog.dismiss();
		}
		if(mHandler != null){
			mHandler.removeMessages(1);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Cancels again for a teardown that did not pass through this finish.
		if(mHandler != null){
			mHandler.removeMessages(1);
		}
		super.onDestroy();
	}

	private void startLoopPay() {
		mLoopCount++;
		if (mLoopCount > 70) {
			Intent intent = new Intent("action_wx_pay_fail");
			// Unlike the success broadcast, this intent sets no package.
			LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(intent);
			finish();
		} else {
			loopPayResult();
		}
	}

	private void loopPayResult() {
		new GsonRequestWrapper<PayResultContent>() {
			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().CHECK_PAY_RESULT;
			}

			@Override
			protected int getTimeOutMs() {
				// Each check waits up to 20 seconds, on top of the 5-second retry delay.
				return 20000;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String,String> params = PostParams.getPostParams();
				params.put("orderId", mOrder.orderId);
				params.put("requestId", mOrder.requestId);
				// The order id and request id identify the order, and the type marks it as a
				// WeChat payment.
				params.put("type", "wechat");
				return params;
			}

			@Override
			protected void onAuthFailure(int code) {
				// Auth failures and errors retry after 5 seconds and count toward the same limit
				// of ten checks.
				mHandler.sendEmptyMessageDelayed(1, 5000);
			}

			@Override
			protected void onError(int code, VolleyError error) {
				mHandler.sendEmptyMessageDelayed(1, 5000);
			}

			@Override
			protected void onSuccess(PayResultContent checkPayResultContent) {
				// Only a non-null result with paySuccess true ends the loop; otherwise another
				// check follows in 5 seconds.
				if (checkPayResultContent != null && checkPayResultContent.paySuccess) {
					Intent intent = new Intent("action_wx_pay_success");
					// Restricts the success intent to this app's package.
					intent.setPackage(WXPayWebViewActivity.this.getPackageName());
					LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(intent);
					WXPayWebViewActivity.this.finish();
				} else {
					mHandler.sendEmptyMessageDelayed(1, 5000);
				}
			}
		}.start(1, PayResultContent.class);
	}

	/**
	 * Reaches the activity only through getOwner, which can return null, so a pending poll does
	 * nothing once the activity is gone.
	 */
	private static class PayResultHandler extends WeakHandler<WXPayWebViewActivity> {
		private PayResultHandler(WXPayWebViewActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			WXPayWebViewActivity activity = getOwner();
			// A missing or finishing activity clears queued polls and does not post another one,
			// which ends the loop.
			if (activity == null || activity.isFinishing()) {
				removeMessages(1);
				return;
			}
			switch (msg.what) {
			case 1:
				activity.startLoopPay();
				break;
			}
		}
	}
}
