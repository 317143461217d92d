/*
 * Renders the top of an article detail screen: the title, the author with the formatted creation
 * time, the HTML body in a web view, the read count, an upvote button and a row of topic tags. The
 * web view gets a JavaScript bridge named "imageListener". After each page finishes loading, an
 * injected script sends every img src to registImage, which adds it to mArticleImageList. The
 * script also makes a tap on an image call openImage, which opens the gallery at that image's
 * index. setArticleDetail must run before the upvote button is tapped, because the tap handling
 * reads mArticle.
 */
package com.belvilor.android.general_video.article.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.article.ArticleImagesActivity;
import com.belvilor.android.general_video.article.model.Article;
import com.belvilor.android.general_video.dynamic.controller.DynamicActionController;
import com.belvilor.android.general_video.live.liveinterface.WaquBridge;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.TopicVideosActivity;
import com.belvilor.android.general_video.ui.extendviews.CommonWebView;
import com.belvilor.android.general_video.ui.widget.flowlayout.FlowLayout;
import com.belvilor.android.general_video.utils.DateHelper;

import java.util.ArrayList;

/**
 * 文章详情Header
 *
 */
public class ArticleDetailHeaderView extends RelativeLayout implements View.OnClickListener {

    private TextView mArticleTitleTv;
    private TextView mArticleAuthorTv;
    private CommonWebView mWebView;
    private TextView mAmountReadTv;
    private TextView mArticlePraiseCountTv;
    private Article mArticle;
    /**
     * When true, the next finished page load clears the web view's back history, and
     * onPageFinished resets the flag to false.
     */
    private boolean mClearHistory;
    private BaseActivity mActivity;
    /**
     * Filled by the injected page script through registImage, in document order; openImage uses a
     * position in this list as the gallery index.
     */
    private ArrayList<String> mArticleImageList = new ArrayList<>();
    private FlowLayout mArticleTopicLayout;

    public ArticleDetailHeaderView(Context context) {
        super(context);
        init(context);
    }

    public ArticleDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArticleDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mArticleImageList.clear();
        // The hosting context must be a BaseActivity, otherwise this cast throws
        // ClassCastException.
        mActivity = (BaseActivity) context;
        LayoutInflater.from(mActivity).inflate(R.layout.include_articel_detail_header, this);
        mArticleTitleTv = (TextView) findViewById(R.id.tv_article_title);
        mArticleAuthorTv = (TextView) findViewById(R.id.tv_article_author);
        mWebView = (CommonWebView) findViewById(R.id.wv_article_detail);
        mAmountReadTv = (TextView) findViewById(R.id.tv_amount_read);
        mArticlePraiseCountTv = (TextView) findViewById(R.id.tv_article_praise_count);
        mArticleTopicLayout = (FlowLayout) findViewById(R.id.fl_recom_category);
        mArticlePraiseCountTv.setOnClickListener(this);
        // Runs after findViewById because it needs mWebView.
        registerJs();
    }

    private void registerJs() {
        //js通信接口
        mWebView.addJavascriptInterface(new ArticleDetailJavascriptInterface(mActivity), "imageListener");
        mWebView.setWebViewClient(new MyWebViewClient());
    }

    /**
     * h5 interface
     */
    private class ArticleDetailJavascriptInterface extends WaquBridge {

        private BaseActivity activity;

        private ArticleDetailJavascriptInterface(BaseActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void openImage(String img) {
            // indexOf returns the first match, so two identical srcs both open the first one's
            // index. It returns -1 for a src that was never registered, and the user then sees an
            // error toast.
            int index = mArticleImageList.indexOf(img);
            if (index == -1) {
                CommonUtil.showToast(activity.getString(R.string.load_data_error));
                return;
            }
            // The whole list is passed so the gallery can page through every registered image,
            // starting at index.
            ArticleImagesActivity.invoke(activity, index, mArticleImageList, mActivity.getRefer());
        }

        @JavascriptInterface
        public void registImage(String img) {
            // Android calls JavascriptInterface methods on a thread owned by the WebView, not on
            // the UI thread.
            mArticleImageList.add(img);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d("----shouldOverrideUrlLoading url = " + url);
            boolean ishttp = false;
            // Both http and https URLs go to the default handling. Any other scheme goes to
            // notifyOtherSchema, loading is stopped, and true is returned so the WebView does not
            // open it.
            if (url.startsWith("http")) {
                ishttp = super.shouldOverrideUrlLoading(view, url);
            } else {
                mWebView.notifyOtherSchema(url);
                //终止webview跳转第三方程序
                mWebView.stopLoading();
                ishttp = true;
            }
            return ishttp;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mClearHistory) {
                mClearHistory = false;
                mWebView.clearHistory();
            }
            // The bottom bar is shown only once the body has loaded, so the read count and the
            // upvote button appear together with the content.
            findViewById(R.id.llayout_article_bottom).setVisibility(View.VISIBLE);
            // The script has to run after the DOM is complete so that every img element already
            // exists when it registers them.
            addImageClickListener();
            super.onPageFinished(view, url);
        }
    }

    public void setArticleDetail(boolean isShowWeb, Article article) {
        mArticle = article;
        mArticleTitleTv.setText(article.title);
        // Produces the author, three spaces, then the converted createTime, which is turned into a
        // string first.
        mArticleAuthorTv.setText(String.format("%1$s   %2$s", article.author, DateHelper.transTimeToString(String.valueOf(article.createTime))));
        if (isShowWeb) {
            // The content is loaded as raw HTML with no base URL. When isShowWeb is false the web
            // view keeps whatever it shows, so neither the image list nor the bottom bar changes.
            mWebView.loadDataWithBaseURL(null, article.content, "text/html", "utf-8", null);
        }
        mAmountReadTv.setText(String.format("阅读  %1$s", CommonUtil.getFilterCount(article.watchCount)));
        updatePraiseStatus();
        // The layout is hidden and emptied first so that repeated calls do not pile up tags; it
        // becomes visible only when topicids is not empty.
        mArticleTopicLayout.setVisibility(View.GONE);
        mArticleTopicLayout.removeAllViews();
        if (!CommonUtil.isEmpty(article.topicids)) {
            mArticleTopicLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < article.topicids.size(); i++) {
                // Topics come from the local TopicDao by id, and ids with no stored Topic are
                // skipped. The loop index i is still passed on, so positions can have gaps: with
                // ids [a,b,c] and b missing, the tags get positions 0 and 2.
                Topic topic = DaoManager.getDao(TopicDao.class).load(article.topicids.get(i));
                if (topic != null) {
                    mArticleTopicLayout.addView(getArticleTopicView(i, topic));
                }
            }
        }
    }

    private View getArticleTopicView(int pos, Topic topic) {
        // Inflated with no parent, so the layout params set at the end replace any from the XML.
        TextView keyTv = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.include_search_tip_key, null);
        keyTv.setText(topic.name);
        keyTv.setOnClickListener(v -> {
            TopicVideosActivity.invoke(mActivity, topic, mActivity.getRefer(), "", pos);
        });
        keyTv.setBackgroundResource(R.drawable.bg_snap_flag);
        keyTv.setTextColor(WaquApplication.getInstance().getResources().getColor(R.color.blue_normal));
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin5 = mActivity.getResources().getDimensionPixelSize(R.dimen.padding5);
        // If padding5 resolves to 5px, the margins become left 0, top 5, right 10 and bottom 5.
        marginLayoutParams.setMargins(0, margin5, margin5 * 2, margin5);
        keyTv.setLayoutParams(marginLayoutParams);
        return keyTv;
    }

    @Override
    public void onClick(View view) {
        if (view == mArticlePraiseCountTv) {
            doPraiseVideo();
        }
    }

    private void doPraiseVideo() {
        // The controller gets the state from before the toggle; the local count and flag are then
        // flipped right away, without waiting for a result.
        DynamicActionController.getInstance().didDynamicPraise(getContext(), mArticle.articleId, "article", mArticle.isUpvoted, mActivity.getRefer());
        if (mArticle.isUpvoted) {
            // The count is kept from going below zero when an upvote is taken back.
            if (mArticle.upvoteNum > 0) {
                mArticle.upvoteNum--;
            }
            mArticle.isUpvoted = false;
        } else {
            mArticle.isUpvoted = true;
            mArticle.upvoteNum++;
        }
        updatePraiseStatus();
    }

    private void updatePraiseStatus() {
        // A count of zero shows the word "赞" instead of a number.
        mArticlePraiseCountTv.setText(mArticle.upvoteNum > 0 ? String.valueOf(mArticle.upvoteNum) : "赞");
        if (mArticle.isUpvoted) {
            mArticlePraiseCountTv.setTextColor(getResources().getColor(R.color.white));
            mArticlePraiseCountTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_praise_white_sel, 0, 0, 0);
            mArticlePraiseCountTv.setBackgroundResource(R.drawable.bg_attention_btn);
        } else {
            mArticlePraiseCountTv.setTextColor(getResources().getColor(R.color.text_color_third_main));
            mArticlePraiseCountTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_praise_gray_nor, 0, 0, 0);
            mArticlePraiseCountTv.setBackgroundResource(R.drawable.bg_attention_btn_sel);
        }
    }

    private void addImageClickListener() {
        // The inner function takes the src as imgSrc on each pass of the loop. Because var i is
        // scoped to the whole function, a handler without this capture would read objs[i] after
        // the loop ended and get the wrong element.
        mWebView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img');" +
                "for(var i=0;i<objs.length;i++){ " +
                " window.imageListener.registImage(objs[i].src);" +
                " !function(imgSrc){ " +
                "    objs[i].onclick=function(){" +
                "window.imageListener.openImage(imgSrc)" +
                "}; " +
                "}(objs[i].src);" +
                "}" +
                "})()");
    }
}
