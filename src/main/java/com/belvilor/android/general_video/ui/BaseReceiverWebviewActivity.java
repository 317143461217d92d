/*
 * Web page screen that runs the page's share callback after a share succeeds. A local broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, calls the JavaScript function
 * named by mShareContent.shareCallback with no arguments.
 */
package com.belvilor.android.general_video.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.belvilor.android.framework.utils.StringUtil;

/**
 * 收分享结果的网页: 分享成功后执行页面交回的分享回调 (shareCallback).
 */
public abstract class BaseReceiverWebviewActivity extends BaseWebviewActivity {

	private BroadcastReceiver mShareReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Does nothing when there is no web view, or when the page never supplied share data
			// or a callback name.
			if (mWebView != null && mShareContent != null && StringUtil.isNotNull(mShareContent.shareCallback)) {
				mWebView.loadUrl("javascript:" + mShareContent.shareCallback + "()");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalBroadcastManager.getInstance(this).registerReceiver(mShareReceiver, new IntentFilter("action_share_success"));
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, which destroys the web view, so no callback is sent
		// to a destroyed view.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mShareReceiver);
		super.onDestroy();
	}
}
