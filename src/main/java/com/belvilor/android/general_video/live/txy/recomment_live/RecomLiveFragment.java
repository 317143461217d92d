/*
 * Shows a paged list of recommended live cards with a banner header, fetched from the HOME_RECOMM
 * endpoint. Load type 1 fetches the first page and replaces the list; type 2 appends the next
 * page, starting at the previous response's last_pos. The inner request class LoadLiveData makes
 * all list, footer, banner and status-view updates, and the shared isLoading flag stops
 * refreshData from starting a load while one is running. The first load starts in onCreateView
 * when the fragment is already visible, or later in setUserVisibleHint if no load has been marked
 * yet.
 */
package com.belvilor.android.general_video.live.txy.recomment_live;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.general_video.ui.MainLiveActivity;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.ui.extendviews.BannerView;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.fragments.BaseAdFragment;
import com.belvilor.android.general_video.ui.widget.QuickReturnListView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;
import com.belvilor.android.general_video.utils.AppAdUtil;
import com.belvilor.android.general_video.utils.LaunchLandUtil;

/**
 * 首页推荐界面
 */
public class RecomLiveFragment extends BaseAdFragment implements LoadStatusView.OnLoadErrorListener, ScrollOverListView
        .OnPullDownListener, View.OnClickListener {
    /**
     * Set by a cast in onAttach, so attaching to any other activity type throws
     * ClassCastException.
     */
    private MainLiveActivity mActivity;
    public long mRseq;
    public String info;

    private QuickReturnListView mListView;
    private HomeAdapter mAdapter;
    private LoadStatusView mStatusView;
    private BannerView mBannerView;
    /**
     * May be null; every use then falls back: cid "" for the banner and adapter, "2" in refresh
     * analytics, and info for the refer.
     */
    public Category mCat;
    /**
     * True from onPreExecute until onSuccess or onError; refreshData returns early while it is
     * set.
     */
    public boolean isLoading;

    /**
     * Last successful response, replaced even by a null or empty one. Its last_pos is the next
     * page's start, and -1 means no more pages. A null response therefore also stops onMore.
     */
    private CardContent mContent;
    /**
     * refreshData clears this before update2RefreshStatus; onRefresh logs the ntype:0 event only
     * while it is true, then sets it true again. A refresh begun by refreshData is therefore not
     * logged a second time as ntype:0.
     */
    public boolean isPullRefresh = true;

    /**
     * Both values travel in the argument Bundle, so they survive fragment re-creation; onCreate
     * reads them back.
     */
    public static RecomLiveFragment getInstance(long rseq, Category cat) {
        RecomLiveFragment recomFragment = new RecomLiveFragment();
        Bundle bundle = new Bundle(2);
        bundle.putLong("rseq", rseq);
        bundle.putSerializable("category", cat);
        recomFragment.setArguments(bundle);
        return recomFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainLiveActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRseq = getArguments().getLong("rseq");
        mCat = (Category) getArguments().getSerializable("category");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated and wired only once and reused afterwards. It is detached from
        // any old parent first, because a view that already has a parent cannot be added to
        // another.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.layer_home, null);
            initView();
        }
        ViewGroup root = (ViewGroup) mRootView.getParent();
        if (root != null) {
            root.removeView(mRootView);
        }
        if (getUserVisibleHint()) {
            requestLoadData(1);
            isSetVisibleHintLoaded = true;
        }
        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false until the view is attached, so an earlier hint leaves the first
        // load to onCreateView.
        if (!isSetVisibleHintLoaded && isVisibleToUser && isVisible()) {
            requestLoadData(1);
            isSetVisibleHintLoaded = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * info stored here feeds getFragmentRefer when mCat is null.
     */
    public void onFragmentResume(String refer, String inf, long rSeq) {
        this.mRseq = rSeq;
        this.info = inf;
        Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(), "info:" + inf, "ptype:" + refer,
                "rseq:" + rSeq);
        onFragmentResume();
    }

    @Override
    public void onFragmentResume() {
        // The banner rolls only once the root view exists; before that, mBannerView is also null.
        if (isExist() && mBannerView != null) {
            mBannerView.startRoll();
        }
        super.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        if (isExist() && mBannerView != null) {
            mBannerView.stopRoll();
        }
        super.onFragmentPause();
    }

    private void initView() {
        mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
        mListView = (QuickReturnListView) mRootView.findViewById(R.id.home_list);
        mBannerView = new BannerView(mActivity, getFragmentRefer(), mCat == null ? "" : mCat.cid);
        mListView.addHeaderView(mBannerView);
        // The banner rolls only while the header is visible in the list, which saves work while it
        // is scrolled away.
        mListView.setViewVisibleChangeListener(mBannerView, new QuickReturnListView.OnViewVisibleChangeListener() {
            @Override
            public void onViewVisibleChange(boolean visible) {
                if (visible) {
                    mBannerView.startRoll();
                } else {
                    mBannerView.stopRoll();
                }
            }
        });
        mAdapter = new HomeAdapter(mActivity, getFragmentRefer(), this);
        mAdapter.setAbsView(mListView);
        mListView.setAdapter(mAdapter);
        mListView.setShowHeader();
        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);

        // Only the category with cid "3" gets a 10dp divider between rows.
        if (mCat != null && "3".equals(mCat.cid)) {
            mListView.setDividerHeight(ScreenUtil.dip2px(mActivity, 10.0F));
        }
    }

    private class LoadLiveData extends GsonRequestWrapper<CardContent> {
        private int mLoadType = 2;

        public LoadLiveData(int loadType) {
            this.mLoadType = loadType;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pBuilder = new ParamBuilder();

            // A first-page load sends no start. For example, after a page with last_pos 40, a type
            // 2 load sends start=40, withOp=1 and size=20.
            if (mContent != null && mLoadType != 1) {
                pBuilder.append("start", mContent.last_pos);
            }
            pBuilder.append("withOp", "1");
            if (mCat != null) {
                pBuilder.append("refer", mCat.cid);
            }
            pBuilder.append("size", 20);
            return WaquAPI.getInstance().parseGetUrl(pBuilder.getParamList(), WaquAPI.getInstance().HOME_RECOMM);
        }

        @Override
        protected void onPreExecute() {
            isLoading = true;
            // The full-screen status 0 is shown only while the list is empty, so refreshing a
            // filled list keeps its rows on screen.
            if (mLoadType == 1) {
                if (mAdapter.getCount() == 0) {
                    if (mBannerView != null) {
                        mBannerView.hideBanner();
                    }
                    mStatusView.setStatus(0, "plive_tab");
                }
                mListView.setHideFooter();
            }
        }

        @Override
        protected void onAuthFailure(int errorNo) {
            // Handled like any other error, so refreshData is not blocked and the list and status
            // indicators are cleared after an auth failure.
            onError(errorNo, null);
        }

        @Override
        protected void onError(int errorNo, VolleyError error) {
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            // The status is first set to 3. For a first-page load into an empty list, it is then
            // set to 2 when no network is connected and to 1 otherwise.
            mStatusView.setStatus(3, "plive_tab");
            isLoading = false;
            mListView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(!NetworkUtil.isConnected(mActivity) ? 2 : 1, "plive_tab");
            }
        }

        @Override
        protected void onSuccess(CardContent cards) {
            mContent = cards;
            isLoading = false;
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if (mLoadType == 1) {
                mStatusView.setStatus(3, "plive_tab");
            }
            // An empty or null page hides the footer. On a first-page load it also empties the
            // adapter, hides the banner and sets status 1; an empty next page leaves the existing
            // rows as they are.
            if (mContent == null || CommonUtil.isEmpty(mContent.cards)) {
                mListView.setHideFooter();
                if (mLoadType == 1) {
                    mAdapter.clean();
                    mAdapter.notifyDataSetChanged();
                    if (mBannerView != null) {
                        mBannerView.hideBanner();
                    }
                    mStatusView.setStatus(1, "plive_tab");
                }
                return;
            }
            // The banner is rebuilt only on first-page loads, from the op list, and is hidden when
            // op is empty.
            if (mLoadType == 1 && mBannerView != null) {
                if (CommonUtil.isEmpty(mContent.op)) {
                    mBannerView.hideBanner();
                } else {
                    mBannerView.setBannerList(mContent.op);
                }
            }
            if (!CommonUtil.isEmpty(mContent.topics)) {
                Keeper.saveTopic(mContent.topics, true);
            }

            mAdapter.setReferCid(mCat == null ? "" : mCat.cid);
            // Type 1 clears mBaiduAdMap and replaces the list, passing true. Type 2 appends,
            // passing false. Both pass the ad map's current size, which is 0 right after the
            // clear.
            if (mLoadType == 1) {
                mBaiduAdMap.clear();
                mAdapter.setList(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, true,
                        mAdapter, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mContent.flowPage));
            } else {
                mAdapter.addAll(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, false,
                        mAdapter, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mContent.flowPage));
            }
            mAdapter.notifyDataSetChanged();
            setFooter();
        }

        private void setFooter() {
            // A last_pos of -1 marks the last page, so the load-more footer is hidden.
            if (mContent.last_pos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }
    }

    /**
     * This method does not check isLoading; refreshData guards its own call, while onMore checks
     * only the list and paging state.
     */
    public void requestLoadData(int loadType) {
        new LoadLiveData(loadType).start(CardContent.class);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Does nothing before the view exists or while a load is running. An empty list is reloaded
     * directly; otherwise the list's own refresh state is triggered.
     */
    @Override
    public void refreshData() {
        if (mRootView == null || isLoading) {
            return;
        }
        isPullRefresh = false;
        Analytics.getInstance().event("refresh", "refer:" + getFragmentRefer(), "ntype:2");
        if (mAdapter != null) {
            if (mAdapter.getCount() == 0) {
                isPullRefresh = true;
                requestLoadData(1);
            } else {
                mListView.update2RefreshStatus();
            }
        }
    }

    public boolean isExist() {
        return mRootView != null;
    }

    /**
     * For example, with no category and no info the result is "plive_tab"; with category cid "7"
     * it is "plive_tab_7".
     */
    private String getFragmentRefer() {
        return mCat == null ? (StringUtil.isNull(info) ? "plive_tab" : getReferByCid(info)) : getReferByCid
                (mCat.cid);
    }

    private String getReferByCid(String cid) {
        if (StringUtil.isNull(cid)) {
            return "plive_tab";
        }
        String launchPage = LaunchLandUtil.getLaunchPage();
        // Two launch-page cases route the refer through LaunchLandUtil: page "3" with cid "5", and
        // page "4" with cid "livedraft".
        if (launchPage.equals("3") && "5".equals(cid)) {
            return LaunchLandUtil.getLaunchLandRefer("plive_tab_" + cid);
        } else if (launchPage.equals("4") && "livedraft".equals(cid)) {
            return LaunchLandUtil.getLaunchLandRefer("plive_tab_" + cid);
        }
        return "plive_tab_" + cid;
    }

    /**
     * Retrying from the status view always reloads the first page.
     */
    @Override
    public void onError() {
        requestLoadData(1);
    }

    @Override
    public void onEmptyError() {
        requestLoadData(1);
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
        if (isPullRefresh) {
            Analytics.getInstance().event("refresh", "refer:" + getFragmentRefer(), "ntype:0",
                    "referCid:" + (mCat == null ? "2" : mCat.cid));
        }
        isPullRefresh = true;
    }

    @Override
    public void onMore() {
        // Paging stops when the list is empty, no response exists yet, or the last page was
        // reached (last_pos -1).
        if (mAdapter == null || mAdapter.getCount() <= 0 || mContent == null || mContent.last_pos == -1) {
            return;
        }
        mListView.setShowFooter();
        requestLoadData(2);
    }

}
