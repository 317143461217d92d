/*
 * A web-view fragment shows a live room's supporter ranking, either wacoin or wadiamond depending
 * on the type argument. onCreate reads the type and live from the arguments. onCreateView inflates
 * once and loads a URL built from a WaquAPI base plus the live's lsid. refreshData reloads the
 * current page, and reStartAvLive sends the user to the login controller for this live. The host
 * must be a BaseActivity.
 */
package com.belvilor.android.general_video.popwindow.live.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.fragment.BaseWebViewFragment;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.extendviews.CommonWebView;

/**
 * wadiamond ,wacoin 进行webview 加载显示 fragment
 */
public class TopSupportersWebViewFragment extends BaseWebViewFragment {

    /**
     * Type keys passed to getInstance; WACOIN selects the wacoin ranking, and any other value
     * selects the wadiamond one.
     */
    public static String WADIAMOND = "wadiamond";
    public static String WACOIN = "wacoin";
    private String mType;
    private View mRootView;
    private Live mLive;
    private BaseActivity mActivity;

    public static TopSupportersWebViewFragment getInstance(Live live, String type) {
        TopSupportersWebViewFragment topSupportersWebViewFragment = new TopSupportersWebViewFragment();
        Bundle args = new Bundle(2);
        args.putString("type", type);
        args.putSerializable("extra_live", live);
        topSupportersWebViewFragment.setArguments(args);
        return topSupportersWebViewFragment;
    }

    /**
     * Returns "live_top_wacoin" only for WACOIN; every other type gives "live_top_wadiamond".
     */
    private String getRefer() {
        return mType.equals(WACOIN) ? "live_top_wacoin" : "live_top_wadiamond";
    }

    /**
     * Left empty, so base-class requests to show a share button do nothing in this fragment.
     */
    @Override
    protected void showShareButton() {

    }

    @Override
    public void setWebViewTitle(String title) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getArguments().getString("type");
        mLive = (Live) getArguments().getSerializable("extra_live");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            // Inflated once with no parent; later calls reuse mRootView and only detach it from
            // its previous container.
            mRootView = inflater.inflate(R.layout.top_supports_webview, null);
            mWebView = (CommonWebView) mRootView.findViewById(R.id.webview);
            mIsShouldLoginOverrideUrl = true;
            // Loads only when a live with a non-empty lsid is present; for type "wacoin" the URL
            // is LIVE_TOP_WACOIN followed by "&lsid=" and the lsid, otherwise LIVE_TOP_WADIAMOND
            // with the same suffix.
            if (mLive != null) {
                if (StringUtil.isNotNull(mLive.lsid)) {
                    reLoad(mType.equals(WACOIN) ?
                            WaquAPI.getInstance().LIVE_TOP_WACOIN + "&lsid=" + mLive.lsid : WaquAPI.getInstance().LIVE_TOP_WADIAMOND + "&lsid=" + mLive.lsid);
                }
            }
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    /**
     * Depends on onCreateView having assigned mWebView; OnLineTopFragment calls this when the tab
     * becomes visible.
     */
    @Override
    public void refreshData() {
        mWebView.reload();
    }

    @Override
    public void reStartAvLive() {
        // Opens the login controller with the "plive" refer and this live; does nothing when there
        // is no live.
        if (mLive != null) {
            LoginControllerActivity.invoke(mActivity, 0, "plive", mLive, WaquApplication.getInstance().getString(R.string.login_tip_commmon), "");
        }
    }
}
