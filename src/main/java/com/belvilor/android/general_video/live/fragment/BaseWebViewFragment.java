/*
 * Hosts a CommonWebView and connects it to the page's JavaScript. The first reLoad installs the
 * "waqubridge" bridge, a WebViewClient and a WebChromeClient. Page JavaScript calls the bridge's
 * login and share-data methods, and they post any UI work to the main thread. Share data is kept
 * in mShareContent, and the subclass is told to show its share button. After a successful login,
 * onActivityResult reloads the current URL and clears the history once the page finishes loading.
 */
package com.belvilor.android.general_video.live.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.liveinterface.WaquBridge;
import com.belvilor.android.general_video.share.model.CommonShare;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.extendviews.CommonWebView;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;

public abstract class BaseWebViewFragment extends BaseFragment  {

    protected View mRootView;
    protected CommonWebView mWebView;
    protected BaseActivity mActivity;
    protected CommonShare mShareContent;
    protected ProgressBar mPBar;
    protected boolean mClearHistory;
    protected boolean mIsShouldLoginOverrideUrl;

    /**
     * Created lazily by reLoad. Once it is non-null, the bridge and both clients are already
     * installed on mWebView.
     */
    private CommonBridge mCommonBridge;

    private class CommonBridge extends WaquBridge {

        @JavascriptInterface
        @Override
        public void login() {
            // If reading the session throws, mUserInfo stays null and the user is treated as not
            // logged in.
            UserInfo mUserInfo = null;
            try {
                mUserInfo = Session.getInstance().getUserInfo();
            } catch (IllegalUserException e) {
                LogUtil.e(e);
            }

            // A missing user or a sid user is sent to the login screen. Its result comes back
            // through onActivityResult.
            if (mUserInfo == null || mUserInfo.isSidUser()) {
                LoginControllerActivity.invoke(mActivity, 0, mActivity.getRefer(), mActivity.getString(R.string.login_tip_attention_anchor), "lp");
            }else {
                // JavascriptInterface methods run off the UI thread, so the WebView reload is
                // posted to it.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reLoad(mWebView.getLoadUrl());
                    }
                });
            }
        }


        @JavascriptInterface
        @Override
        public void  onGetShareData(final String webviewTitle, final String shareUrl, final String shareIcon, final String shareTitle, final String shareDesc, final String shareCallback){
            // The title is applied even when no share URL comes with it.
            if (StringUtil.isNotNull(webviewTitle)){
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setWebViewTitle(webviewTitle);
                    }
                });
            }

            // Without a share URL, the previous mShareContent is kept and no share button is
            // shown.
            if (StringUtil.isNull(shareUrl)){
                return;
            }

            // A fresh object is used on each call, so any field the page leaves empty keeps the
            // CommonShare default, not a value from an earlier page.
            mShareContent = new CommonShare();
            if (StringUtil.isNotNull(shareUrl)) {
                mShareContent.shareUrl = shareUrl;
            }

            if (StringUtil.isNotNull(shareIcon)) {
                mShareContent.shareIcon = shareIcon;

            }
            if (StringUtil.isNotNull(shareTitle)) {
                mShareContent.shareTitle = shareTitle;
            }
            if (StringUtil.isNotNull(shareDesc)) {
                mShareContent.shareDesc = shareDesc;
            }

            if (StringUtil.isNotNull(shareCallback)) {
                mShareContent.shareCallback = shareCallback;
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareButton();
                }
            });
        }
    }

    /**
     * The first call installs the bridge and clients, and later calls only load the URL. mWebView
     * must already be assigned.
     */
    protected void reLoad(String url) {
        if (mCommonBridge == null) {
            mCommonBridge = new CommonBridge();
            mWebView.addJavascriptInterface(mCommonBridge, "waqubridge");
            mWebView.setWebViewClient(new MyWebViewClient());

            mWebView.setWebChromeClient(new MyWebChromeClient());
        }
        mWebView.loadWebUrl(url);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d("----load url = " + url);
            // Any URL starting with "http" (http and https) gets the default handling. Every other
            // scheme is consumed here.
            if (url.startsWith("http")) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // A non-web scheme on a page that needs login, with no logged-in user, stops loading
            // and calls the reStartAvLive hook. Otherwise the URL goes to notifyOtherSchema.
            if (mIsShouldLoginOverrideUrl && !Session.getInstance().isLogined()) {
                mWebView.stopLoading();
                reStartAvLive();
            }else {
                mWebView.notifyOtherSchema(url);
                mWebView.stopLoading();
            }

            // Returning true keeps the WebView from trying to load the custom scheme itself.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d("------loadUrl = " + url);
            // The flag is set by onActivityResult. History is cleared only after the reloaded page
            // finishes, so going back cannot reach pages from before the login.
            if (mClearHistory) {
                mClearHistory = false;
                mWebView.clearHistory();
            }
            // The user token is sent on every finished page, including redirects and reloads.
            mWebView.sendUserToken();

            if (url.startsWith("http")) {
                super.onPageFinished(view, url);
            }else {
                mWebView.stopLoading();
            }
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        /**
         * Holds the progress tens band at which the bridge JavaScript was last injected. It starts
         * at 1, so progress below 20 never injects.
         */
        private int progressStep = 1;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mPBar != null) {
                mPBar.setVisibility(View.VISIBLE);
                mPBar.setProgress(newProgress);
            }
            //保证js的执行
            if ((newProgress / 10) > progressStep) {
                String injectJs = mWebView.getShareBridgeData();
                view.loadUrl(injectJs);
                progressStep = newProgress / 10;
            }
            if (newProgress == 100) {
                if (mPBar != null) {
                    mPBar.setVisibility(View.GONE);
                }
                // At 100 the last injection sets the step to 10, and it is reset here so the next
                // page starts over.
                progressStep = 1;
            }
        }


    }

    /**
     * Called on the UI thread with a non-empty title taken from the page.
     */
    public abstract void setWebViewTitle(String title);

    /**
     * Called on the UI thread after mShareContent has been replaced with the new share data.
     */
    protected abstract void showShareButton();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
    }

    @Override
    public void destroy() {
        if (mWebView != null) {
            mWebView.cancelLongPress();
            mWebView.clearHistory();
            mWebView.destroy();
        }
        super.destroy();
    }

    @Override
    public boolean onBackPressed() {
        boolean hasClosePage = true;
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            hasClosePage = false;
        }

        return hasClosePage;
    }

    /**
     * Does nothing here. It is a hook, called when a non-web link needs login and there is no
     * logged-in user.
     */
    public void reStartAvLive() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with a user in the session triggers the reload with history
        // clearing.
        if (resultCode == Activity.RESULT_OK) {
            try {
                UserInfo userInfo = Session.getInstance().getUserInfo();
                if (userInfo != null && mWebView != null) {
                    mClearHistory = true;
                    reLoad(mWebView.getLoadUrl());
                }
            } catch (IllegalUserException e) {
                e.printStackTrace();
            }
        }
    }

}
