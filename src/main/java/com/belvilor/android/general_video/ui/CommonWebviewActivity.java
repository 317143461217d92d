/*
 * Opens the page of a Message passed in the intent. invoke packs the message, and onCreate closes
 * at once when the message or its url is empty. Otherwise it shows the message title and loads the
 * url into the CommonWebView held by the base activity. onResume then reports the page view with
 * the message's refer, source and info.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.extendviews.CommonWebView;

/**
 * 通用网页: 打开 message.url, 标题先用 message.title, 页面加载后换成页面标题.
 */
public class CommonWebviewActivity extends BaseReceiverWebviewActivity {

	public static void invoke(Context context, Message message) {
		Intent intent = new Intent(context, CommonWebviewActivity.class);
		intent.putExtra("extra_message", message);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 页面统计在 onResume 里带上 message 的 refer/source/info
		enableAnalytics(false);
		message = (Message) getIntent().getSerializableExtra("extra_message");
		// Finishing and returning here leaves the layout and mWebView unset, so nothing below may
		// run without a url.
		if (message == null || StringUtil.isNull(message.url)) {
			finish();
			return;
		}
		setContentView(R.layout.layer_wx_pay_webview);
		mTitleBar.setNaviViewHide();
		mWebView = (CommonWebView) findViewById(R.id.common_webview);
		mPBar = (ProgressBar) findViewById(R.id.progress_bar);
		setWebViewTitle(message.title);
		reLoad(message.url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// message stays null only when the intent carried none, and this check keeps the report
		// from reading it.
		if (message != null) {
			// An empty refer falls back to this page's own "pcwv". A null source or info becomes
			// an empty string, so each key is still sent, e.g. "source:".
			Analytics.getInstance().onPageStart("refer:" + (StringUtil.isNull(message.refer) ? getRefer() : message.refer),
					"source:" + (message.source == null ? "" : message.source),
					"info:" + (message.info == null ? "" : message.info), "rseq:" + getReferSeq());
		}
	}

	@Override
	public String getRefer() {
		return "pcwv";
	}
}
