/*
 * Sends article actions to the server: favorite, unfavorite, record a read and clear history. Each
 * public method builds a one-off ActionTask with an endpoint, the article ids and a failure tip,
 * and supplies its success step. ActionTask adds the ids to the common post params and can show a
 * progress dialog. It treats a non-success JSON reply like a network error, showing the tip, or a
 * no-network message when offline. After success, favorite and delFavorites set isFav on the
 * caller's own Article objects.
 */
package com.belvilor.android.general_video.article.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.article.model.Article;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dialog.MProgressDialog;


import java.util.List;

/**
 * 图文的收藏、取消收藏、阅读记录和清空阅读历史, 都由服务端保存.
 */
public class ArticleTask {

    /**
     * 记录一次阅读, 不关心结果
     */
    public void recordWatch(final Article article) {
        // The context and tip are null and both outcomes are overridden empty, so a recorded read
        // shows nothing either way.
        new ActionTask(null, WaquAPI.getInstance().RECORD_ARTICLE_HIS, article.articleId, false, null) {
            @Override
            protected void onActionSuccess() {
            }

            @Override
            protected void onActionFail() {
            }
        }.start(1);
    }

    /**
     * 收藏图文, 成功后 article.isFav 为 true
     */
    public void favorite(final Context context, final Article article, String refer, final OnFavArticleListener listener) {
        // The analytics event is logged before the request, so it counts attempts, not successes.
        Analytics.getInstance().event("afav", "info:" + article.articleId, "refer:" + refer);
        // Failure keeps the default onActionFail: this tip, or the no-network message when
        // offline.
        new ActionTask(context, WaquAPI.getInstance().FAVOR_ARTICLE, article.articleId, false, "收藏失败，请稍后重试") {
            @Override
            protected void onActionSuccess() {
                article.isFav = true;
                CommonUtil.showToast("收藏成功");
                if (listener != null) {
                    listener.onFavArticleSuc();
                }
            }
        }.start(1);
    }

    /**
     * 取消收藏, articleId 以 ";" 连接
     */
    public void delFavorites(Context context, final List<Article> articles, String refer, final OnDelFavArticleListener listener, boolean showLoading) {
        // An empty list returns before any analytics or request.
        if (CommonUtil.isEmpty(articles)) {
            return;
        }
        // Ids a1 and b2 give "a1;b2"; a single article gives just its id.
        StringBuilder ids = new StringBuilder();
        for (Article article : articles) {
            if (ids.length() > 0) {
                ids.append(";");
            }
            ids.append(article.articleId);
        }
        Analytics.getInstance().event("aunfav", "info:" + ids, "refer:" + refer);
        // showLoading passes through, so the caller decides whether a progress dialog covers the
        // request.
        new ActionTask(context, WaquAPI.getInstance().DEL_FAVOR_ARTICLE, ids.toString(), showLoading, "取消收藏失败，请稍后重试") {
            @Override
            protected void onActionSuccess() {
                for (Article article : articles) {
                    // The whole batch is marked unfavored at once, because the reply covers the
                    // whole list.
                    article.isFav = false;
                }
                if (listener != null) {
                    listener.onDelFavArticleSuc();
                }
            }
        }.start(1);
    }

    /**
     * 清空阅读历史
     */
    public void delAllWatchHistory(Context context, String refer, final OnDelHisArticleListener listener) {
        Analytics.getInstance().event("adelhis", "refer:" + refer);
        // With null ids, getPostParams leaves out the articleId param.
        new ActionTask(context, WaquAPI.getInstance().CLEAN_ARTICLE_HIS, null, false, "删除失败，请稍后重试！") {
            @Override
            protected void onActionSuccess() {
                CommonUtil.showToast("删除成功");
                if (listener != null) {
                    listener.onDelHisArticleSuc();
                }
            }

            @Override
            protected void onActionFail() {
                // super runs first so the failure toast still shows, then the listener hears of
                // the failure.
                super.onActionFail();
                if (listener != null) {
                    listener.onDelHisArticleFail();
                }
            }
        }.start(1);
    }

    /**
     * 一次带 articleId 的请求: 失败时提示 (无网络时提示网络未连接)
     */
    private abstract static class ActionTask extends StringRequestWrapper {
        private Context mContext;
        private String mUrl;
        private String mArticleIds;
        private boolean mShowLoading;
        private String mFailTip;
        /**
         * Created only when mShowLoading is set; otherwise it stays null when handed to dismiss.
         */
        private ProgressDialog mDialog;

        ActionTask(Context context, String url, String articleIds, boolean showLoading, String failTip) {
            mContext = context;
            mUrl = url;
            mArticleIds = articleIds;
            mShowLoading = showLoading;
            mFailTip = failTip;
        }

        protected abstract void onActionSuccess();

        protected void onActionFail() {
            // The tip follows connectivity at failure time: connected shows mFailTip, offline
            // shows the no-network text.
            CommonUtil.showToast(NetworkUtil.isConnected(mContext) ? mFailTip : "网络未连接");
        }

        @Override
        protected String generalUrl() {
            return mUrl;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            // Each request starts from the shared post params, so every action carries the common
            // fields.
            ArrayMap<String, String> params = PostParams.getPostParams();
            if (mArticleIds != null) {
                params.put("articleId", mArticleIds);
            }
            return params;
        }

        @Override
        protected void onPreExecute() {
            if (mShowLoading) {
                mDialog = MProgressDialog.dialog(mContext, "请稍候...");
            }
        }

        @Override
        protected void onSuccess(String content) {
            // Every outcome dismisses the dialog first, so it closes before any toast or callback.
            MProgressDialog.dismiss(mDialog);
            // A reply that arrives but isn't a success counts as a failure, the same as a network
            // error.
            boolean success = JsonUtil.isSuccess(content);
            if (success) {
                onActionSuccess();
            } else {
                onActionFail();
            }
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            MProgressDialog.dismiss(mDialog);
            onActionFail();
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            // An auth failure is handled like any other failure.
            MProgressDialog.dismiss(mDialog);
            onActionFail();
        }
    }

    public interface OnFavArticleListener {
        void onFavArticleSuc();
    }

    public interface OnDelFavArticleListener {
        void onDelFavArticleSuc();
    }

    public interface OnDelHisArticleListener {
        void onDelHisArticleSuc();

        void onDelHisArticleFail();
    }
}
