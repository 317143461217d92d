/*
 * Lists the user's favorited articles as cards in a HomeAdapter, loaded through
 * MyFavArticlePresenter. Refresh and load-more both copy the inherited mLoadType into the
 * presenter and call getData, so only that value tells the two apart. onDelVideo asks ArticleTask
 * to remove the articles of the cards in mVideosCache from favorites. On success,
 * onDelFavArticleSuc clears the adapter and the cache, updates the host's selection state and
 * reloads. removeArticleItem drops the given articles from the adapter by articleId and then
 * refreshes, loads more or just redraws.
 */
package com.belvilor.android.general_video.article.ui.fragment;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.article.model.Article;
import com.belvilor.android.general_video.article.task.ArticleTask;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.presenter.BasePresenter;
import com.belvilor.android.general_video.presenter.MyFavArticlePresenter;
import com.belvilor.android.general_video.ui.BaseViewPageActivity;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.ui.fragments.BaseSOLVFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏图文
 */
public class MyFavArticleFragment extends BaseSOLVFragment<CardContent.Card> implements
        ArticleTask.OnDelFavArticleListener {

    public static MyFavArticleFragment getInstance() {
        return new MyFavArticleFragment();
    }

    @Override
    protected BasePresenter getPresenter() {
        return new MyFavArticlePresenter();
    }

    @Override
    protected String getRefer() {
        // This refer string is the analytics page key and is also passed to the adapter and to
        // ArticleTask.
        return "pcollect_article";
    }

    @Override
    protected AbsCardAdapter setAdapter() {
        return new HomeAdapter(mContext, getRefer());
    }

    @Override
    public void onFragmentResume(long rseq) {
        super.onFragmentResume(rseq);
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + rseq);
    }

    @Override
    protected void onDataRefresh() {
        // 刷新视频
        mPresenter.mLoadType = mLoadType;
        // Copies mLoadType into the presenter before every request, so the presenter always uses
        // the current load type.
        mPresenter.getData(this, mRefer);
    }

    @Override
    protected void onDataMore() {
        // 加载更多视频
        mPresenter.mLoadType = mLoadType;
        mPresenter.getData(this, mRefer);
    }

    @Override
    public boolean isShowHeaderView() {
        return false;
    }

    @Override
    protected void changeTopicFilter() {

    }

    @Override
    protected void getFilterData() {

    }

    @Override
    public void showTitleAction() {
    }

    @Override
    public void hideTitleAction() {
    }

    @Override
    public void onDelVideo() {
        super.onDelVideo();
        if (!CommonUtil.isEmpty(mVideosCache)) {
            List<Article> vs = new ArrayList<Article>();
            for (CardContent.Card v : mVideosCache) {
                // Null cards and cards without an article are skipped.
                if (v != null && v.article != null) {
                    vs.add(v.article);
                }
            }
            // This fragment is the listener, so a successful delete comes back through
            // onDelFavArticleSuc.
            new ArticleTask().delFavorites(mContext, vs, getRefer(), this, false);
        }
    }

    @Override
    public void onDelFavArticleSuc() {
        // The adapter and mVideosCache are both cleared before the reload. The host must be a
        // BaseViewPageActivity for the status update below.
        mAdapter.clean();
        mVideosCache.clear();
        ((BaseViewPageActivity) mContext).updataSelectStatus();
        mAdapter.notifyDataSetChanged();
        ((MyFavArticlePresenter) mPresenter).mLoadType = mLoadType;
        // Reloads the list after the delete, using the current mLoadType.
        mPresenter.getData(this, mRefer);
    }

    public void removeArticleItem(List<Article> articleList) {
        // Nothing happens when there is no adapter or the list is empty.
        if (mAdapter == null || CommonUtil.isEmpty(mAdapter.getList())) {
            return;
        }

        for (Article article : articleList) {
            // Articles without an articleId are skipped.
            if (article == null || !StringUtil.isNotNull(article.articleId)) {
                continue;
            }
            for (int i = 0; i < mAdapter.getList().size(); i++) {
                CardContent.Card card = mAdapter.getList().get(i);
                if (card != null && card.article != null
                        && StringUtil.isNotNull(card.article.articleId)
                        && card.article.articleId.equals(article.articleId)) {
                    // Only the first card with a matching id is removed for each article; the
                    // break also stops the scan before the shifted indexes after the removal are
                    // used.
                    mAdapter.getList().remove(i);
                    break;
                }
            }
        }

        mAdapter.notifyDataSetChanged();
        // An empty list resets mTopicId and refreshes. Fewer than six cards with the footer
        // showing loads more to refill; for example, seven cards minus two leaves five, which
        // triggers onDataMore. Any other case just redraws.
        if (CommonUtil.isEmpty(mAdapter.getList())) {
            mTopicId = null;
            mAdapter.clean();
            onDataRefresh();
        } else if (mAdapter.getList().size() < 6 && mListView.isFooterShown()) {
            onDataMore();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
}
