/*
 * Base for web page screens. A subclass assigns mWebView and optionally mPBar, then calls loadUrl
 * or reLoad; the first load enables JavaScript, adds the waqubridge bridge and installs the view
 * and chrome clients. The page reports its title and share data through the bridge, and share data
 * puts a share action in the title bar. A login request from the page starts the login screen, and
 * a successful result reloads the page. Back first walks the web history, and onDestroy destroys
 * the web view.
 */
package com.belvilor.android.general_video.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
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

	/**
	 * Guards the one-time setup, so later reloads don't add the bridge or clients again.
	 */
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
			// A header map from the caller takes priority; without one, a CommonWebView loads
			// through its own method and any other WebView loads plainly.
			mWebView.loadUrl(url, header);
		} else if (mWebView instanceof CommonWebView) {
			((CommonWebView) mWebView).loadWebUrl(url);
		} else {
			mWebView.loadUrl(url);
		}
	}

	public void setWebViewTitle(String title) {
		// Empty titles are ignored, so a page without a title keeps the current text.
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
		// Sharing starts only from the title bar action, and only once share data is present.
		if (mTitleBar != null && v == mTitleBar.mAction && mShareContent != null) {
			// 回调随 CommonShare.shareCallback 带去, 分享成功 (action_share_success) 后回调页面
			BlutoothShareActivity.invoke(this, mShareContent, getRefer(), BlutoothShareActivity.SHARE_COMMON_TYPE);
		}
	}

	/** 页面要求的登录成功后重新加载当前页 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK with a logged-in session reloads the page, whatever request code started
		// the result.
		if (resultCode == RESULT_OK && mWebView != null && Session.getInstance().isLogined()) {
			mWebView.reload();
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
			// Destroyed before super.onDestroy; mWebView itself stays non-null afterwards.
			mWebView.destroy();
		}
		super.onDestroy();
	}

	private class CommonBridge extends WaquBridge {
		/** 页面要求登录: 游客去登录, 已登录的重新加载当前页 */
		@JavascriptInterface
		@Override
		public void login() {
			// JavaScript bridge methods run on a WebView background thread, so the UI work moves
			// to the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UserInfo user = Session.getInstance().getCurUserInfo();
					// No user, or a sid user, counts as a guest and is sent to login; the result
					// comes back in onActivityResult.
					if (user == null || user.isSidUser()) {
						LoginControllerActivity.invoke(BaseWebviewActivity.this, 0, getRefer(),
								getString(R.string.login_tip_commmon), "lp");
					} else if (mWebView != null) {
						mWebView.reload();
					}
				}
			});
		}

		@JavascriptInterface
		@Override
		public void onGetShareData(final String webviewTitle, final String shareUrl, final String shareIcon,
								   final String shareTitle, final String shareDesc, final String shareCallback) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setWebViewTitle(webviewTitle);
					// Without a share URL only the title is applied, and any earlier share data
					// stays.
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
			// http and https links load in the web view; links with other schemes go to
			// CommonWebView and are never loaded here.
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
				// After each page finishes, the user token is sent and the script URL returned by
				// getShareBridgeData is loaded into the page.
				view.loadUrl(((CommonWebView) mWebView).getShareBridgeData());
			}
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (mPBar != null) {
				mPBar.setProgress(newProgress);
				// The bar hides once progress reaches 100 and shows for any lower value.
				mPBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			setWebViewTitle(title);
		}
	}
}
