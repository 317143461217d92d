package com.belvilor.android.general_video.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.live.liveinterface.WaquBridge;
import com.belvilor.android.general_video.share.model.CommonShare;
import com.belvilor.android.general_video.ui.extendviews.CommonWebView;

import java.util.Map;

/**
 * 网页页面基类: 子类在 setContentView 后给出 mWebView / mPBar 再 reLoad; 页面标题显示在标题栏,
 * 页面通过 waqubridge 交回分享信息, 返回键先回退网页.
 */
public abstract class BaseWebviewActivity extends BaseActivity implements View.OnClickListener {

	protected WebView mWebView;
	protected ProgressBar mPBar;
	/** 启动方传入的页面 ("extra_message") */
	protected Message message;
	protected CommonShare mShareContent;

	private boolean mClientsSet;

	protected void loadUrl(String url) {
		reLoad(url);
	}

	protected void reLoad(String url) {
		reLoad(url, null);
	}

	/** 首次加载时装上桥和回调; CommonWebView 带公共参数加载 */
	protected void reLoad(String url, Map<String, String> header) {
		if (!mClientsSet) {
			mClientsSet = true;
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.addJavascriptInterface(new CommonBridge(), "waqubridge");
			mWebView.setWebViewClient(new MyWebViewClient());
			mWebView.setWebChromeClient(new MyWebChromeClient());
		}
		if (header != null) {
			mWebView.loadUrl(url, header);
		} else if (mWebView instanceof CommonWebView) {
			((CommonWebView) mWebView).loadWebUrl(url);
		} else {
			mWebView.loadUrl(url);
		}
	}

	public void setWebViewTitle(String title) {
		if (mTitleBar != null && StringUtil.isNotNull(title)) {
			mTitleBar.mTitleContent.setText(title);
		}
	}

	/** 页面交回分享信息后调用 */
	protected void showShareButton() {
		if (mTitleBar != null) {
			mTitleBar.mAction.setText("分享");
			mTitleBar.mAction.setVisibility(View.VISIBLE);
			mTitleBar.mAction.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (mTitleBar != null && v == mTitleBar.mAction && mShareContent != null) {
			// 交给系统分享: 标题 + 链接
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, (mShareContent.shareTitle == null ? "" : mShareContent.shareTitle + " ") + mShareContent.shareUrl);
			startActivity(Intent.createChooser(intent, "分享"));
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}

	private class CommonBridge extends WaquBridge {
		@JavascriptInterface
		@Override
		public void onGetShareData(final String webviewTitle, final String shareUrl, final String shareIcon,
								   final String shareTitle, final String shareDesc, final String shareCallback) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setWebViewTitle(webviewTitle);
					if (StringUtil.isNull(shareUrl)) {
						return;
					}
					mShareContent = new CommonShare();
					mShareContent.shareUrl = shareUrl;
					mShareContent.shareIcon = shareIcon;
					mShareContent.shareTitle = shareTitle;
					mShareContent.shareDesc = shareDesc;
					mShareContent.shareCallback = shareCallback;
					showShareButton();
				}
			});
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("http")) {
				return false;
			}
			if (mWebView instanceof CommonWebView) {
				((CommonWebView) mWebView).notifyOtherSchema(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mWebView instanceof CommonWebView) {
				((CommonWebView) mWebView).sendUserToken();
				view.loadUrl(((CommonWebView) mWebView).getShareBridgeData());
			}
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (mPBar != null) {
				mPBar.setProgress(newProgress);
				mPBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			setWebViewTitle(title);
		}
	}
}
