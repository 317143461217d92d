/*
 * Shows one article, its comments and related articles in a single comment list, with the article
 * header on top. invoke passes the article in the intent. onCreate closes the screen without one,
 * otherwise it builds the views and calls loadArticleDetail(true). Each detail response replaces
 * mArticle and refreshes the header, favorite icon and comment count. A full refresh also loads
 * related cards with ads mixed in, kept in mBaiduAdMap by position, and records the watch. The
 * title bar's action and search icons toggle the favorite and open sharing.
 */
package com.belvilor.android.general_video.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ad.IBaseAd;
import com.belvilor.android.general_video.article.model.Article;
import com.belvilor.android.general_video.article.task.ArticleTask;
import com.belvilor.android.general_video.article.ui.ArticleDetailHeaderView;
import com.belvilor.android.general_video.comment.view.CommentListView;
import com.belvilor.android.general_video.components.SimpleGsonRequestWrapper;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.ArticleContent;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.general_video.ui.BlutoothShareActivity;
import com.belvilor.android.general_video.ui.SwipeBackActivity;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.utils.AppAdGetListener;
import com.belvilor.android.general_video.utils.AppAdUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图文详情
 */
public class ArticleDetailActivity extends SwipeBackActivity implements AppAdGetListener, View.OnClickListener, LoadStatusView.OnLoadErrorListener, ArticleTask.OnFavArticleListener, ArticleTask.OnDelFavArticleListener {
    /**
     * The intent's copy until the first successful detail load replaces it; its articleId drives
     * both requests.
     */
    private Article mArticle;

    private LoadStatusView mStatusView;
    private ArticleDetailHeaderView mArticleHeaderView;
    /**
     * Comment-entrance card appended after the related cards; tempInt carries the comment count,
     * first from the intent's article, then from each loaded detail.
     */
    private CardContent.Card mCommentEntranceCard;
    private CommentListView mCommentListView;
    /**
     * Ad objects keyed by list position; cleared before each related load and filled through
     * setNativeResponseByPosition.
     */
    private ArrayMap<Integer, IBaseAd> mBaiduAdMap = new ArrayMap<>();
    public static void invoke(Context activity, Article article, String sourceRefer){
        Intent intent = new Intent(activity, ArticleDetailActivity.class);
        intent.putExtra("extra_article",article);
        intent.putExtra("source_refer",sourceRefer);
        activity.startActivity(intent);
    }

    @Override
    public String getRefer() {
        return "article_detail";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        // onResume reports the page start itself, with the article id and ctag.
        enableAnalytics(false);

        getExtra();

        // initView reads mArticle.commentCount, so the screen is closed before it can run without
        // an article.
        if (mArticle == null){
            CommonUtil.showToast("无法获取文章数据");
            finish();
        } else {
            initView();
            loadArticleDetail(true);
        }
    }

    private void getExtra() {
        mArticle = (Article) getIntent().getSerializableExtra("extra_article");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to empty info and ctag when there is no article.
        Analytics.getInstance().onPageStart("refer:" + getRefer(),"source:" + mSourceRefer,"info:" + (mArticle == null ? "" : mArticle.articleId), "rseq:" + getReferSeq(), "ctag:" + (mArticle == null ? "" : mArticle.ctag));
    }

    private void initView() {
        mTitleBar.mImageAction.setVisibility(View.VISIBLE);
        mTitleBar.mImageAction.setImageResource(R.drawable.ic_favorite_nor_big);
        mTitleBar.mImageSearch.setImageResource(R.drawable.ic_share_gray);
        mStatusView = (LoadStatusView) this.findViewById(R.id.lsv_article_detail);
        // Status starts at 0 and is changed afterwards only by loadArticleDetail's callbacks.
        mStatusView.setStatus(0,getRefer());
        mArticleHeaderView = new ArticleDetailHeaderView(this);
        mCommentListView = (CommentListView)this.findViewById(R.id.lsv_comments);
        // The header is part of the comment list, so it scrolls together with the comments.
        mCommentListView.addCommentHeaderView(mArticleHeaderView);
        // This activity stores and returns ads by position for the list through AppAdGetListener.
        mCommentListView.setAddGetListener(this);
        mCommentListView.initListView(getRefer(),"article");

        mCommentEntranceCard = new CardContent.Card();
        mCommentEntranceCard.ct = "comment_entrance";
        mCommentEntranceCard.tempInt = mArticle.commentCount;

        mTitleBar.mImageAction.setOnClickListener(this);
        mTitleBar.mImageSearch.setOnClickListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    /**
     * 跳转到评论界面
     */
    public void showCommentSendView(){
        if(mCommentListView != null){
            mCommentListView.showCommentSendView();
        }
    }
    /**
     * refreshContent is true on the first load and on retries, false after result 119; false still
     * updates header, icon, count and list but skips related articles and the watch record.
     */
    private void loadArticleDetail(final boolean refreshContent) {
        new SimpleGsonRequestWrapper<ArticleContent>() {
            @Override
            protected String generalUrl() {
                ParamBuilder pb = new ParamBuilder();
                pb.append("articleId",mArticle.articleId);
                return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),WaquAPI.getInstance().GET_ARTICLE_INFO);
            }

            @Override
            protected void onSuccess(final ArticleContent response) {

                // Status 3 is set first, then overridden with 1 when the response has no article.
                mStatusView.setStatus(3,getRefer());
                if(response == null || response.article == null){
                    mStatusView.setStatus(1,getRefer());
                } else {
                    mArticle = response.article;
                    if (!CommonUtil.isEmpty(response.topics)) {
                        // Topics from the detail are saved with true, those from related articles
                        // with false.
                        Keeper.saveTopic(response.topics, true);
                    }
                    mArticleHeaderView.setArticleDetail(refreshContent,mArticle);
                    mTitleBar.mImageAction.setImageResource(mArticle.isFav ? R.drawable.ic_favorite_sel_big : R.drawable.ic_favorite_nor_big);

                    mCommentEntranceCard.tempInt = mArticle.commentCount;

                    if(mCommentListView != null){
                        mCommentListView.setArticle(mArticle, refreshContent);
                        mCommentListView.updatePraise("article");
                    }
                    if(refreshContent) {
                        loadRecomArticle();
                        new ArticleTask().recordWatch(mArticle);
                    }
                }
            }

            @Override
            protected void onError(int status, VolleyError error) {
                // Status 4 when still connected, 2 when offline.
                mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? 4 : 2,getRefer());
            }

            @Override
            protected void onAuthFailure(int status) {
                // An auth failure is shown like a network error, with no VolleyError.
                onError(status, null);
            }
        }.start(ArticleContent.class);
    }

    private void loadRecomArticle() {
        new SimpleGsonRequestWrapper<CardContent>() {

            @Override
            protected String generalUrl() {
                ParamBuilder pb = new ParamBuilder();
                pb.append("artid",mArticle.articleId);
                pb.append("start",0);
                pb.append("size",20);
                return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),WaquAPI.getInstance().RELATE_ARTICLES);
            }

            @Override
            protected void onSuccess(CardContent response) {
                if(response != null && !CommonUtil.isEmpty(response.topics)){
                    Keeper.saveTopic(response.topics,false);
                }
                List<CardContent.Card> relateArticleList;
                if(response != null && !CommonUtil.isEmpty(response.cards)){
                    // The map is cleared just before, so the ad count passed to
                    // getIncludeAdCardData is 0 and positions are filled afresh.
                    mBaiduAdMap.clear();
                    relateArticleList = AppAdUtil.getInstance().getIncludeAdCardData(response.cards, true, null, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), response.flowPage);
                }else {
                    // An empty list still lets the comment-entrance card be added.
                    relateArticleList = new ArrayList<CardContent.Card>();
                }

                // The entrance card always ends the batch, and the whole batch is inserted at
                // index 0 of the comment list.
                relateArticleList.add(mCommentEntranceCard);
                mCommentListView.addAll2CommentList(0,relateArticleList);
            }
        }.start(CardContent.class);
    }

    @Override
    public IBaseAd getNativeResponseByPosition(int position) {
        // Null when no ad was stored for that position.
        if(mBaiduAdMap != null && !mBaiduAdMap.isEmpty() && mBaiduAdMap.containsKey(position)) {
            return mBaiduAdMap.get(position);
        }
        return null;
    }

    @Override
    public void setNativeResponseByPosition(int position, IBaseAd nativeResponse) {

        // Puts are ignored once the activity is finishing.
        if(!isFinishing()){
            if(mBaiduAdMap == null){
                mBaiduAdMap = new ArrayMap<Integer, IBaseAd>();
            }
            mBaiduAdMap.put(position, nativeResponse);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mTitleBar.mImageAction){
            if(mArticle != null){
                // The current isFav picks remove or add; the success callbacks change only the
                // icon, and isFav itself changes only when a detail load replaces mArticle.
                if (mArticle.isFav){
                    ArrayList<Article> articles = new ArrayList<Article>(1);
                    articles.add(mArticle);
                    // delFavorites takes a list, so the single article is wrapped in a one-element
                    // list.
                    new ArticleTask().delFavorites(this, articles,getRefer(),this,false);
                }else{
                    new ArticleTask().favorite(this,mArticle,getRefer(),this);
                }
            }
        }else if(v == mTitleBar.mImageSearch){
            BlutoothShareActivity.invoke(this,mArticle,getRefer(),12);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results count: request 119 reloads the detail without refreshing related
        // content, and any other code goes to the comment list.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == 119) {
                loadArticleDetail(false);
            } else {
                if(mCommentListView != null){
                    mCommentListView.onActivityResult(requestCode,resultCode,data);
                }
            }
        }
    }

    @Override
    public void onError() {
        // Both retry callbacks from the status view reload with a full refresh, as on first open.
        loadArticleDetail(true);
    }

    @Override
    public void onEmptyError() {
        loadArticleDetail(true);
    }

    @Override
    public void onFavArticleSuc() {
        mTitleBar.mImageAction.setImageResource(R.drawable.ic_favorite_sel_big);
    }

    @Override
    public void onDelFavArticleSuc() {
        mTitleBar.mImageAction.setImageResource(R.drawable.ic_favorite_nor_big);
    }

}
