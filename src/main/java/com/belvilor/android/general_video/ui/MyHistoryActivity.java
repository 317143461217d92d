/*
 * Shows the user's viewing history in three pager tabs (full videos, articles, snap clips) and
 * lets the user clear the visible tab's history after a confirmation dialog. initView fills the
 * fragment array through initFragments and gives it to a FragmentStatePagerAdapter. It then opens
 * the video tab and starts that fragment by hand; later page changes pause the neighbouring
 * fragments and resume the selected one. Clearing is chosen by the pager's current position: video
 * history is wiped in the local DAO (and on the server when logged in) and announced by a local
 * broadcast, snap history is cleared by a server request, and article history is handed to the
 * article fragment. The HISTORY_* constants serve as array indices, pager positions and title
 * indices all at once.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.article.ui.fragment.MyHisArticleFragment;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.ui.extendviews.CustomViewPager;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.fragments.MHisVideoFragment;
import com.belvilor.android.general_video.ui.fragments.PSnapFragment;
import com.belvilor.android.general_video.ui.widget.CommonDialog;
import com.belvilor.android.general_video.ui.widget.PageSlidingIndicator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的历史视频
 */
public class MyHistoryActivity extends BaseActivity implements View.OnClickListener, PageSlidingIndicator.OnSelectTabClickListener {

    private CustomViewPager mViewPager;

    private PageSlidingIndicator mIndicator;

    /**
     * Holds one fragment per tab at the index given by HISTORY_VIDEO, HISTORY_ARTICLE and
     * HISTORY_SNAP. The adapter's getCount and getItem read this array directly, so it must be
     * filled before the adapter is attached.
     */
    private BaseFragment[] mBaseFragments;

    /**
     * Each of these three values is used both as a pager position and as an index into
     * mBaseFragments and the tab titles.
     */
    public static int HISTORY_VIDEO = 0;

    public static int HISTORY_ARTICLE = 1;

    public static int HISTORY_SNAP = 2;

    /**
     * Taken from the "source_refer" extra set by invoke, and passed only to the video fragment's
     * onFragmentStart.
     */
    private String mSourceRefer;

    /**
     * Starts this screen and records the caller's label under the "source_refer" extra, which
     * onCreate reads back.
     */
    public static void invoke(Context context, String from) {
        Intent intent = new Intent(context, MyHistoryActivity.class);
        intent.putExtra("source_refer", from);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        setContentView(R.layout.layer_history_view);
        if (getIntent() != null) {
            mSourceRefer = getIntent().getStringExtra("source_refer");
        }
        initView();
    }

    protected void initView() {
        mViewPager = (CustomViewPager) findViewById(R.id.v_view_pager);
        // Three slots, one for each HISTORY_* index.
        mBaseFragments = new BaseFragment[3];
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mImageAction.setImageResource(R.drawable.ic_clear_bill);
        mTitleBar.mImageAction.setVisibility(View.VISIBLE);
        mTitleBar.mImageAction.setOnClickListener(this);
        mIndicator = mTitleBar.getPageIndicator();
        mIndicator.setTabsContainerGravity(1);
        mIndicator.setShouldExpand(false);
        mTitleBar.setContentLayoutCenter();
        mIndicator.setOnSelectTabClickListener(this);
        // Must run before the adapter is created, because getCount and getItem read the array it
        // fills.
        initFragments();
        TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        // Titles are read by position, so the string array needs at least as many entries as there
        // are fragments; a shorter array makes getPageTitle throw ArrayIndexOutOfBoundsException.
        adapter.mTitles = initIndicator();
        mViewPager.setAdapter(adapter);
        mIndicator.setViewPager(mViewPager);
        // Page selections arrive through the indicator, which now drives the pager.
        mIndicator.setOnPageChangeListener(new TabPageChangeListener());
        mViewPager.setCurrentItem(HISTORY_VIDEO);
        // The first tab is started here directly with the source refer and sequence, instead of
        // through TabPageChangeListener.onPageSelected, which calls onFragmentResume instead.
        if (mBaseFragments != null && mBaseFragments[HISTORY_VIDEO] != null) {
            mBaseFragments[HISTORY_VIDEO].onFragmentStart(mSourceRefer, getReferSeq());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void initFragments() {
        mBaseFragments[HISTORY_VIDEO] = MHisVideoFragment.getInstance(HISTORY_VIDEO);
        mBaseFragments[HISTORY_ARTICLE] = MyHisArticleFragment.getInstance();
        mBaseFragments[HISTORY_SNAP] = PSnapFragment.getInstance(4, "", getRefer());
    }

    /**
     * Pauses the fragments next to the newly selected page and resumes the selected one.
     */
    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Example: selecting position 1 pauses 0 and 2, then resumes 1; selecting 0 pauses
            // only 1, and selecting 2 pauses only 1. The bounds checks keep the end tabs from
            // indexing outside the array.
            if (position - 1 >= 0) {
                mBaseFragments[position - 1].onFragmentPause();
            }
            if (position + 1 < mBaseFragments.length) {
                mBaseFragments[position + 1].onFragmentPause();
            }
            mBaseFragments[position].onFragmentResume(getReferSeq());
        }
    }

    private String[] initIndicator() {
        return getResources().getStringArray(R.array.my_history);
    }

    /**
     * Serves the pre-built instances from mBaseFragments, so the pager always shows those same
     * fragment objects and never creates new ones.
     */
    private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
        public String[] mTitles;

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mBaseFragments == null ? 0 : mBaseFragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return mBaseFragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        /**
         * Returning null means this adapter saves no state of its own, including fragment saved
         * states, when the activity saves.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    public void showDeleteAction() {
    }

    public void hideDeleteAction() {
    }

    @Override
    public String getRefer() {
        return "phis_video";
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBar.mImageAction) {
            showDeleteDialog();
        }
    }

    /**
     * Shows the dialog only when the current tab's fragment reports content. The casts depend on
     * each HISTORY_* slot holding the fragment type that initFragments put there.
     */
    private void showDeleteDialog() {
        boolean doubleClickCanShow = false;
        if (mViewPager.getCurrentItem() == HISTORY_SNAP && !((PSnapFragment) mBaseFragments[HISTORY_SNAP]).isEmpty()) {
            doubleClickCanShow = true;
        } else if (mViewPager.getCurrentItem() == HISTORY_ARTICLE && !((MyHisArticleFragment) mBaseFragments[HISTORY_ARTICLE]).isEmpty()) {
            doubleClickCanShow = true;
        } else if (mViewPager.getCurrentItem() == HISTORY_VIDEO && !((MHisVideoFragment) mBaseFragments[HISTORY_VIDEO]).isEmpty()) {
            doubleClickCanShow = true;
        }
        if (doubleClickCanShow) {
            final CommonDialog dialog = new CommonDialog(mContext);
            // Picks the wording by tab: video, then snap, and any other position falls to the
            // article wording.
            String p = "";
            if (mViewPager.getCurrentItem() == HISTORY_VIDEO) {
                p = "看过的完整视频";
            } else if (mViewPager.getCurrentItem() == HISTORY_SNAP) {
                p = "看过的剪辑视频";
            } else {
                p = "阅读过的文章";
            }
            dialog.setMessage("确定删除所有" + p + "吗？");

            dialog.setCancelListener("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveListener("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current item is read again when the button is pressed, and that value
                    // chooses which delete runs.
                    if (mViewPager.getCurrentItem() == HISTORY_SNAP) {
                        deleteHisSnap();
                    } else if (mViewPager.getCurrentItem() == HISTORY_VIDEO) {
                        deleteHisVideo();
                    } else if (mViewPager.getCurrentItem() == HISTORY_ARTICLE) {
                        deleteHisArticle();
                    }
                    dialog.dismiss();
                }
            });
            dialog.showDialog();
        }
    }

    private void deleteHisVideo() {
        // The local video table is cleared whether or not the user is logged in. Only the guest
        // branch refreshes the current fragment immediately, and the broadcast below goes out in
        // both cases.
        if (Session.getInstance().isLogined()) {
            DaoManager.getDao(HisVideoDao.class).deleteAll();
            // Logged in: the server is told too; the video tab follows the broadcast below, and the
            // current tab refreshes again once the server confirms.
            new DeleteHisVideoTask().start(1);
        } else {//未登录直接本地操作
            DaoManager.getDao(HisVideoDao.class).deleteAll();
            mBaseFragments[mViewPager.getCurrentItem()].refreshData();
        }
        // Sent right after the local delete, without waiting for any server reply.
        sendChangeHisVideoBroadcast();
    }

    /**
     * Snap history is cleared only through the server; the tab refreshes when the task's onSuccess
     * sees a true "success".
     */
    private void deleteHisSnap() {
        new DeleteHisSnapTask().start(1);
    }

    /**
     * The article fragment handles both the delete and its own refresh.
     */
    private void deleteHisArticle() {
        ((MyHisArticleFragment) mBaseFragments[HISTORY_ARTICLE]).onDelVideo();
    }

    /**
     * Posts the shared parameters to the snap-history clean endpoint. Auth failure and network
     * error both end in a toast whose text depends on whether the device is connected.
     */
    private class DeleteHisSnapTask extends StringRequestWrapper {

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().CLEAN_QUDIAN_HIS;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> pb = PostParams.getPostParams();
            return pb;
        }

        @Override
        protected void onAuthFailure(int method) {
            if (NetworkUtil.isConnected(mContext)) {
                CommonUtil.showToast("删除失败，请稍后重试！");
            } else {
                CommonUtil.showToast("网络未连接");
            }
        }

        @Override
        protected void onError(int method, VolleyError error) {
            if (NetworkUtil.isConnected(mContext)) {
                CommonUtil.showToast("删除失败，请稍后重试！");
            } else {
                CommonUtil.showToast("网络未连接");
            }
        }

        @Override
        protected void onSuccess(String content) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                // Only a true "success" value counts; otherwise nothing
                // happens.
                if (jsonObject.optBoolean("success")) {
                    CommonUtil.showToast("删除成功");
                    // Refreshes whichever tab is current when the reply arrives.
                    mBaseFragments[mViewPager.getCurrentItem()].refreshData();
                }
            } catch (JSONException e) {
                // A body that is not valid JSON is reported to the user as a failed delete and
                // logged.
                CommonUtil.showToast("删除失败，请稍后重试！");
                LogUtil.e(e);
            }
        }
    }

    /**
     * Works like DeleteHisSnapTask but posts to the play-history clean endpoint; local rows are
     * already gone before this runs.
     */
    private class DeleteHisVideoTask extends StringRequestWrapper {

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().CLEAN_PLAY_HIS;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> pb = PostParams.getPostParams();
            return pb;
        }

        @Override
        protected void onAuthFailure(int method) {
            if (NetworkUtil.isConnected(mContext)) {
                CommonUtil.showToast("删除失败，请稍后重试！");
            } else {
                CommonUtil.showToast("网络未连接");
            }
        }

        @Override
        protected void onError(int method, VolleyError error) {
            if (NetworkUtil.isConnected(mContext)) {
                CommonUtil.showToast("删除失败，请稍后重试！");
            } else {
                CommonUtil.showToast("网络未连接");
            }
        }

        @Override
        protected void onSuccess(String content) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.optBoolean("success")) {
                    CommonUtil.showToast("删除成功");
                    mBaseFragments[mViewPager.getCurrentItem()].refreshData();
                }
            } catch (JSONException e) {
                CommonUtil.showToast("删除失败，请稍后重试！");
                LogUtil.e(e);
            }
        }
    }

    /**
     * 发出历史看过视频发生改变的消息。
     */
    private void sendChangeHisVideoBroadcast() {
        // Sent through LocalBroadcastManager with the application context, so only receivers in
        // this process registered for this action string receive it.
        Intent intent = new Intent("action_change_history_video");
        LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
    }

    @Override
    public void selectedTabClick() {
    }
}
