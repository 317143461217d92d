/*
 * Base panel that hosts an H5 page in the live room: it inflates a web view and a load status view
 * and keys its behaviour on urlType. The shop type gets a 280 dp web view height, a delayed JS
 * refresh and the default character shown, while two task types get no JS bridge. showView(url,
 * isInit) either loads the URL after 200 ms and then shows the panel, or shows it and asks the
 * page to refresh. The web view client drives the load status view from page callbacks, and
 * CommonBridge exposes page-callable methods that run their work on the UI thread.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.liveinterface.WaquBridge;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.ui.extendviews.CommonWebView;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.utils.UserUtil;

public abstract class AbsLiveWebView extends AbsBaseLiveView implements View.OnClickListener, LoadStatusView.OnLoadErrorListener {

    /**
     * Separate from the base class field of the same name, but set the same way from getContext in
     * init.
     */
    protected AvLiveActivity mAvLiveActivity;
    protected CommonWebView mWebView;
    protected LoadStatusView mLoadStatusView;
    protected String urlType;

    /**
     * Only this constructor sets urlType, after super has run and before init, so init's type
     * checks see it. The other two constructors leave it null, which makes showView(url, isInit)
     * return at once.
     */
    public AbsLiveWebView(Context context, String urlType) {
        super(context);
        this.urlType = urlType;
        init();
    }

    public AbsLiveWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbsLiveWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mAvLiveActivity = (AvLiveActivity) getContext();

        inflate(getContext(), R.layout.include_live_pay_turn_view, this);
        mWebView = (CommonWebView) findViewById(R.id.webview_pay_turn);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.view_load_status);
        // Every web panel sets the flag that needHideWaquShow returns to true.
        hideWaquShow(true);

        if ("waqu_show_shop".equals(urlType)) {
            mWebView.getLayoutParams().height = ScreenUtil.dip2px(mAvLiveActivity, 280);
        }
        registerListener();
    }

    private void registerListener() {
        mLoadStatusView.setLoadErrorListener(this);
        setOnClickListener(this);

        mWebView.setWebViewClient(new MyWebViewClient());
        // The bridge is added under the name waqubridge for every type except anchor_task and
        // red_pkg_task, including a null urlType.
        if (!"anchor_task".equals(urlType) && !"red_pkg_task".equals(urlType)) {
            mWebView.addJavascriptInterface(new CommonBridge(), "waqubridge");
        }
    }

    /**
     * 刷新h5页面
     */
    public void refreshWebView() {
        if (mWebView != null) {
            // Sends the refresh command to the page's JS through the web view rather than
            // reloading the URL.
            mWebView.nativeCallBackJs("refresh");
        }
    }

    public void hideView() {
        super.hideView();
    }

    public void showView() {
        // The slide-in animation starts before the base class attaches the view.
        showViewAnim(this, getAnimation(R.anim.slide_in_bottom));
        super.showView();
        showStandXiu();
    }

    public void showStandXiu(){
        // Only the shop type acts here: it shows the default character in editable mode 100 ms
        // after the panel opens.
        if ("waqu_show_shop".equals(urlType)) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAvLiveActivity.getWaquShowHelper().showDefaultWaquXiu("editable");
                }
            }, 100);
        }
    }

    public void showView(final String wapUrl, final boolean isInit) {
        if (StringUtil.isNull(urlType)) {
            return;
        }
        // Without isInit the panel shows at once, even when wapUrl is empty.
        if (!isInit) {
            showView();
        }

        if (mWebView != null && StringUtil.isNotNull(wapUrl)) {
            // The first load sets status 0, then after 200 ms loads the URL and shows the panel.
            // An empty wapUrl in this mode leaves the panel hidden.
            if (isInit) {
                setLoadStatus(0);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadWebUrl(wapUrl);
                        showView();
                    }
                }, 200);
            } else {
                // Shop pages refresh 150 ms after showing, while other types refresh at once.
                if ("waqu_show_shop".equals(urlType)) {
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.nativeCallBackJs("refresh");
                        }
                    }, 150);
                } else {
                    mWebView.nativeCallBackJs("refresh");
                }
            }
        }
    }

    public abstract String getRefer();


    @Override
    public void onClick(View v) {
        //消失
        if (v == this) {
            // Only a click delivered to this view itself closes the panel. The slide-out animation
            // starts before the view is removed.
            showViewAnim(this, getAnimation(R.anim.slide_out_bottom));
            hideView();
        }
    }

    /**
     * Passes the code to the status view with the subclass's refer. Code 4 also sets a failure
     * text per known type, and other types get no text here.
     */
    private void setLoadStatus(int loadStatus) {
        if (mLoadStatusView != null) {
            mLoadStatusView.setStatus(loadStatus, getRefer());
            if (loadStatus == 4) {
                if ("turn".equals(urlType)) {
                    mLoadStatusView.setLoadStatusTv("转盘加载失败", "刷新");
                } else if ("anchor_task".equals(urlType)) {
                    mLoadStatusView.setLoadStatusTv("任务加载失败", "刷新");
                } else if ("red_pkg_task".equals(urlType)) {
                    mLoadStatusView.setLoadStatusTv("加载失败", "刷新");
                } else if ("waqu_show_shop".equals(urlType)) {
                    mLoadStatusView.setLoadStatusTv("商城加载失败", "刷新");
                }
            }
        }
    }

    @Override
    public void onError() {
        if (mWebView != null) {
            mLoadStatusView.setStatus(0, getRefer());
            mWebView.reload();
        }
    }

    @Override
    public void onEmptyError() {

    }


    private class MyWebViewClient extends WebViewClient {

        /**
         * Reset in onPageStarted and set in onReceivedError, so onPageFinished sets status 3 only
         * when no error arrived since the page started.
         */
        private boolean mPageError;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mPageError = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs starting with http, which includes https, load in the web view. Any other
            // scheme goes to notifyOtherSchema, loading stops, and returning true keeps the web
            // view from loading it.
            if (url.startsWith("http")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                mWebView.notifyOtherSchema(url);
                mWebView.stopLoading();
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!mPageError) {
                setLoadStatus(3);
            }

            LogUtil.d("------loadUrl = " + url);
            // The user token is sent on every page finish, including after an error.
            mWebView.sendUserToken();

            if (url.startsWith("http")) {
                super.onPageFinished(view, url);
            } else {
                mWebView.stopLoading();
            }
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mPageError = true;
            // Status 4 with a failure text when the network is up, status 2 when it is down.
            if (NetworkUtil.isConnected(mAvLiveActivity)) {
                setLoadStatus(4);
            } else {
                setLoadStatus(2);
            }
        }
    }


    /**
     *  房间的h5  支持的的通用的bridge
     */
    public class CommonBridge extends WaquBridge {

        @JavascriptInterface
        public void openWaquShowPage(final String param) {
            // All checks run on the calling bridge thread before posting, and the call is dropped
            // if any of them fails.
            if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing() &&
                    mAvLiveActivity.getLiveGameHelper() != null && mAvLiveActivity.getLiveHallFragment() != null && StringUtil.isNotNull(mAvLiveActivity.getLiveHallFragment().mWaquShowSkinUrl)) {
                mAvLiveActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String url;
                        // A non-empty param is merged into the skin URL via getWapUrl and passed
                        // as true to showWaquShowShopView. An empty one opens the plain skin URL
                        // with false.
                        if(StringUtil.isNotNull(param)){
                            url = UserUtil.getWapUrl(mAvLiveActivity.getLiveHallFragment().mWaquShowSkinUrl, param );
                        }else{
                            url = mAvLiveActivity.getLiveHallFragment().mWaquShowSkinUrl;
                        }
                        mAvLiveActivity.getLiveGameHelper().showWaquShowShopView("waqu_show_shop", url, StringUtil.isNotNull(param));
                    }
                });
            }
        }

        /**
         * Login and share data requests from the page are ignored in this panel.
         */
        @JavascriptInterface
        @Override
        protected void login() {
        }

        @JavascriptInterface
        @Override
        protected void onGetShareData(String webviewTitle, String shareUrl, String shareIcon,
                                      String shareTitle, String shareDesc, String shareCallback) {

        }

        @JavascriptInterface
        @Override
        public void consumeDiamond(final int diamond) {
            // JavascriptInterface methods are called off the UI thread, so the balance update is
            // posted to it.
            mAvLiveActivity.runOnUiThread(() -> {
                if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                    UserInfo userInfo = Session.getInstance().getCurUserInfo();
                    if (userInfo != null && !userInfo.isSidUser()) {
                        // Deducts locally and clamps at zero: 50 minus 80 gives 0, and 100 minus
                        // 30 gives 70. Users for whom isSidUser is true are left unchanged.
                        userInfo.payWadiamond = userInfo.payWadiamond - diamond >= 0 ? userInfo.payWadiamond - diamond : 0;
                        mAvLiveActivity.updateMyProperty();
                    }
                }
            });
        }

        @JavascriptInterface
        public void openGiftPackage() {
            mAvLiveActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                        // Closes this panel before opening the gift board with "pack".
                        hideView();
                        mAvLiveActivity.getLiveGiftHelper().showGiftBoardView("pack");
                    }
                }
            });
        }

        @JavascriptInterface
        public void previewWaquShow(final String roleId, final int[] dressIds) {
            mAvLiveActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing() && StringUtil.isNotNull(roleId)) {
                        // Builds a preview from the given dress ids with a null second argument;
                        // an empty roleId is ignored.
                        mAvLiveActivity.getWaquShowHelper().buildPreviewRole(roleId, null, dressIds);
                    }
                }
            });
        }

        @JavascriptInterface
        public void saveWaquShow(final String roleId, final int[] dressIds, final String msg){
            mAvLiveActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast is shown before the activity check, so it appears even when the
                    // save is skipped.
                    if(StringUtil.isNotNull(msg)){
                        CommonUtil.showToast(mAvLiveActivity, msg, 0);
                    }
                    if(mAvLiveActivity != null && !mAvLiveActivity.isFinishing() && StringUtil.isNotNull(roleId)){
                        // Stores the new default outfit, then rebuilds the preview from it.
                        mAvLiveActivity.getWaquShowHelper().updateDefaultXiuInfo(roleId, dressIds);
                        mAvLiveActivity.getWaquShowHelper().buildPreviewRole(roleId, null, dressIds);
                    }
                }
            });
        }
    }
}
