/*
 * Lists the user's article watch history as cards in a HomeAdapter, loaded through
 * MyHisArticlePresenter, with mLoadType copied into the presenter on every refresh or load-more.
 * Deleting clears the whole history through ArticleTask. On success, onDelHisArticleSuc empties
 * the adapter and reloads, and on failure, onDelHisArticleFail dismisses the progress dialog. When
 * the host is a MyHistoryActivity, showing or hiding the title action also shows or hides its
 * delete action.
 */
package com.belvilor.android.general_video.article.ui.fragment;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.article.task.ArticleTask;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.presenter.BasePresenter;
import com.belvilor.android.general_video.presenter.MyHisArticlePresenter;
import com.belvilor.android.general_video.ui.MyHistoryActivity;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.ui.fragments.BaseSOLVFragment;

/**
 * 观看历史
 */
public class MyHisArticleFragment extends BaseSOLVFragment<CardContent.Card> implements
        ArticleTask.OnDelHisArticleListener {

    public static MyHisArticleFragment getInstance() {
        return new MyHisArticleFragment();
    }

    public boolean isEmpty() {
        // True when there is no adapter yet or its list is empty.
        return mAdapter == null || CommonUtil.isEmpty(mAdapter.getList());
    }

    @Override
    protected AbsCardAdapter setAdapter() {
        return new HomeAdapter(mContext, getRefer());
    }



    @Override
    protected BasePresenter getPresenter() {
        return new MyHisArticlePresenter();
    }

    @Override
    protected void onDataRefresh() {
        // 刷新视频
        mPresenter.mLoadType = mLoadType;
        mPresenter.getData(this, mRefer);
    }

    @Override
    protected void onDataMore() {
        // 加载更多视频
        mPresenter.mLoadType = mLoadType;
        mPresenter.getData(this, mRefer);
    }

    @Override
    public void onFragmentResume(long rseq) {
        super.onFragmentResume(rseq);
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + rseq);
    }

    @Override
    protected String getRefer() {
        // This refer string is the analytics page key and is also passed to the adapter and to
        // ArticleTask.
        return "phis_article";
    }

    @Override
    protected void changeTopicFilter() {
    }

    @Override
    protected void getFilterData() {

    }

    @Override
    public boolean isShowHeaderView() {
        return false;
    }

    @Override
    public void showTitleAction() {
        super.showTitleAction();
        // The call is forwarded only to a MyHistoryActivity host; any other host gets only the
        // base behavior.
        if (mContext instanceof MyHistoryActivity) {
            ((MyHistoryActivity) mContext).showDeleteAction();
        }
    }

    @Override
    public void hideTitleAction() {
        super.hideTitleAction();
        if (mContext instanceof MyHistoryActivity) {
            ((MyHistoryActivity) mContext).hideDeleteAction();
        }
    }

    @Override
    public void onDelVideo() {
        // With nothing listed, no delete request is sent.
        if (mAdapter == null || CommonUtil.isEmpty(mAdapter.getList())) {
            return;
        }
        // Set to 1 before the request; onDelHisArticleSuc passes this value to the presenter for
        // the reload.
        mLoadType = 1;
        // Deletes the entire watch history, not a selection of items.
        new ArticleTask().delAllWatchHistory(mContext, getRefer(), this);
    }


    @Override
    public void onDelHisArticleSuc() {
        mAdapter.clean();
        // The list is emptied on screen before the fresh request, and the presenter gets the
        // mLoadType set in onDelVideo.
        mAdapter.notifyDataSetChanged();
        ((MyHisArticlePresenter) mPresenter).mLoadType = mLoadType;
        mPresenter.getData(this, mRefer);
    }

    @Override
    public void onDelHisArticleFail() {
        // The dialog is dismissed only while it is showing and the activity is still alive and not
        // finishing.
        if (mProgressDialog != null && mProgressDialog.isShowing() && mContext != null
                && !mContext.isFinishing()) {
            mProgressDialog.dismiss();
        }
    }
}
