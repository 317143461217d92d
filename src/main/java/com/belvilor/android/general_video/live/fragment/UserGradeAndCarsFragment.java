/*
 * Hosts a web page inside the user privilege screen, showing the grade, cars or stars page chosen
 * by the "type" argument. The URL is chosen and loaded only when the root view is first built, and
 * later view creations reuse the cached view. The web view, progress bar, root view and activity
 * fields are inherited from BaseWebViewFragment and assigned here. The analytics refer for page
 * starts is also derived from the type. The base class's title and share-button hooks are
 * overridden with empty bodies.
 */
package com.belvilor.android.general_video.live.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.activity.UserPrivilegeActivity;
import com.belvilor.android.general_video.ui.extendviews.CommonWebView;

/**
 * 我的等级和座驾
 */
public class UserGradeAndCarsFragment extends BaseWebViewFragment {

    private String mType;
    private String mSourceRefer;

    public static UserGradeAndCarsFragment getInstance(String type, String sourceRefer) {
        UserGradeAndCarsFragment userGCFragment = new UserGradeAndCarsFragment();
        Bundle bundle = new Bundle(2);
        bundle.putString("type", type);
        bundle.putString("source_refer", sourceRefer);
        userGCFragment.setArguments(bundle);
        return userGCFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a UserPrivilegeActivity; any other activity makes this cast throw
        // ClassCastException.
        mActivity = (UserPrivilegeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString("type");
            mSourceRefer = getArguments().getString("source_refer");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A type matching none of the three constants loads no page, and the web view stays empty.
        if (mRootView == null) {
            initView();//初始化view
            if (UserPrivilegeActivity.TYPE_GRADE.equals(mType)) {
                reLoad(WaquAPI.getInstance().MY_LEVEL);//加载等级列表
            } else if (UserPrivilegeActivity.TYPE_CARS.equals(mType)) {
                reLoad(WaquAPI.getInstance().MY_CARS);//加载座驾列表
            } else if (UserPrivilegeActivity.TYPE_STARS.equals(mType)) {
                reLoad(WaquAPI.getInstance().MY_STARS);//加载守护列表
            }
        }
        // The cached root is detached from any earlier parent before it is returned for reuse.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Reports the page start with the type-derived refer, the source refer from the arguments
        // and the activity's sequence.
        Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(),
                "source:" + mSourceRefer, "rseq:" + mActivity.getReferSeq());//回话统计
    }

    /**
     * 初始化view
     */
    private void initView() {
        mRootView = View.inflate(mActivity, R.layout.layer_user_grade_and_cars_view, null);
        mWebView = (CommonWebView) mRootView.findViewById(R.id.common_webview);
        mPBar = (ProgressBar) mRootView.findViewById(R.id.progress_bar);
    }

    /**
     * Page titles reported by the web view are ignored here.
     */
    @Override
    public void setWebViewTitle(String str) {
    }

    /**
     * 统计
     */
    public String getFragmentRefer() {
        // Any type other than grade or cars, including null, reports the stars refer.
        return UserPrivilegeActivity.TYPE_GRADE.equals(mType) ? "live_privilege_grade"
                : UserPrivilegeActivity.TYPE_CARS.equals(mType) ? "live_privilege_cars" : "live_privilege_stars";
    }

    @Override
    protected void showShareButton() {
    }
}
