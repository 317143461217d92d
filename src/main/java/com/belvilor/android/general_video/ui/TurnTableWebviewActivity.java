/*
 * Shows the web page named by a passed Message in a web view with a transparent background,
 * without a title bar. invoke puts the Message in the intent, and onCreate reads it back. onCreate
 * then loads the message url, or closes the screen at once when there is no url. A tap on the
 * content layer ends the screen, and finish always runs with no transition animation. Each resume
 * logs a page start with the message's refer, source and info, and showShareButton and
 * setWebViewTitle are overridden to do nothing.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.extendviews.CommonWebView;

public class TurnTableWebviewActivity extends BaseReceiverWebviewActivity implements View.OnClickListener {

	private RelativeLayout mContentLayer;

	public static void invoke(Context activity, Message message) {
		Intent intent = new Intent(activity, TurnTableWebviewActivity.class);
		intent.putExtra("extra_message", message);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		initTitleBar = false;
		setContentView(R.layout.layer_turntable_webview);
		mContentLayer = (RelativeLayout) findViewById(R.id.layer_content);
		mWebView = (CommonWebView) findViewById(R.id.common_webview);
		// Zero is a fully transparent color, so whatever lies behind the web view shows through
		// the page.
		mWebView.setBackgroundColor(0);
		message = (Message)getIntent().getSerializableExtra("extra_message");
		mContentLayer.setOnClickListener(this);
		if (message != null && !StringUtil.isNull(message.url)) {
			reLoad(message.url);
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		// Refer comes from the message when it is set, and otherwise from getRefer, which gives
		// "pcwv". Source and info fall back to empty strings, so the logged page start always
		// carries all four keys.
		String refer = "";
		if (message != null && !StringUtil.isNull(message.refer)) {
			refer = message.refer;
		} else {
			refer = getRefer();
		}
		String source = "";
		if (message != null && !StringUtil.isNull(message.source)) {
			source = message.source;
		}
		String info = "";
		if (message != null && !StringUtil.isNull(message.info)) {
			info = message.info;
		}
		Analytics.getInstance().onPageStart("refer:" + refer, "source:" + source, "info:" + info, "rseq:" + getReferSeq());
		super.onResume();
	}

	@Override
	public String getRefer() {
		return "pcwv";
	}

	protected void showShareButton(){};

	public void setWebViewTitle(String title){};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The base class handles the click first; the screen closes only when the tapped view is
		// the content layer itself.
		if (v == mContentLayer) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Zero for both animations turns off the closing transition for every path that finishes
		// this screen, including the missing-url case in onCreate.
		overridePendingTransition(0, 0);
	}
}
