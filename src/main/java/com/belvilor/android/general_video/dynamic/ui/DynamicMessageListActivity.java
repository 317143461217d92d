/*
 * Lists likes and comments on the user's dynamics in a pull-to-refresh list that loads 20 at a
 * time. Every load goes through LoadMessageTask. Type 1 asks from offset 0 and replaces the
 * adapter's list; type 2 asks from the lastpos of the previous reply and appends. The shared
 * isLoading flag stops refresh and load-more from starting while a request runs, and mContent
 * keeps the last reply so onMore knows whether a next page exists.
 */
package com.belvilor.android.general_video.dynamic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dynamic.adapter.DynamicMessageAdapter;
import com.belvilor.android.general_video.dynamic.content.DynamicMessageContent;
import com.belvilor.android.general_video.ui.SwipeBackActivity;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

/**
 * 动态消息: 别人对我的动态的点赞和评论, 新的在前, 分页加载
 */
public class DynamicMessageListActivity extends SwipeBackActivity implements LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnPullDownListener {
    private DynamicMessageContent mContent;
    private DynamicMessageAdapter mAdapter;
    private LoadStatusView mStatusView;
    private ScrollOverListView mListView;
    private String mSourceRefer;
    /**
     * Set in onPreExecute and cleared in each result callback. onRefresh and onMore check it, but
     * the retry callbacks onError and onEmptyError start a load without checking.
     */
    private boolean isLoading;

    public static void invoke(Context context, String sourceRefer) {
        Intent intent = new Intent(context, DynamicMessageListActivity.class);
        intent.putExtra("source_refer", sourceRefer);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        setContentView(R.layout.layer_user_msg);
        mSourceRefer = getIntent().getStringExtra("source_refer");
        mTitleBar.setNaviViewHide();
        mTitleBar.mTitleContent.setText("动态消息");
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mListView = (ScrollOverListView) findViewById(R.id.slv_msg);
        mAdapter = new DynamicMessageAdapter(this, getRefer());
        mListView.setAdapter(mAdapter);
        mListView.setShowHeader();
        mStatusView.setLoadErrorListener(this);
        mListView.setOnPullDownListener(this);
        // The first page is requested as soon as the list and listeners are wired.
        new LoadMessageTask(1).start(DynamicMessageContent.class);
    }

    protected void onResume() {
        super.onResume();
        // Automatic analytics is switched off in onCreate, so the page start is reported here with
        // the refer, the source and the sequence.
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + mSourceRefer, "rseq:" + getReferSeq());
    }

    public String getRefer() {
        return "dynamic_msg";
    }

    /**
     * A retry from the status view always reloads from the start, whatever page was loaded last.
     */
    public void onError() {
        new LoadMessageTask(1).start(DynamicMessageContent.class);
    }

    public void onEmptyError() {
        new LoadMessageTask(1).start(DynamicMessageContent.class);
    }

    public void onRefresh() {
        if (!isLoading) {
            new LoadMessageTask(1).start(DynamicMessageContent.class);
        }
    }

    /** lastpos -1: 没有下一页 */
    public void onMore() {
        // A load-more while a request runs, before any reply, or after a lastpos of -1 only hides
        // the footer.
        if (!isLoading && mContent != null && mContent.lastpos != -1) {
            new LoadMessageTask(2).start(DynamicMessageContent.class);
        } else {
            mListView.setHideFooter();
        }
    }

    /** loadType 1 从头刷新, 2 从上一页的 lastpos 接着取 */
    private class LoadMessageTask extends GsonRequestWrapper<DynamicMessageContent> {
        private int mLoadType;

        LoadMessageTask(int loadType) {
            mLoadType = loadType;
        }

        protected void onPreExecute() {
            isLoading = true;
            // A status is set only while nothing is listed, so a refresh over existing rows leaves
            // them on screen.
            if (mAdapter.getCount() == 0) {
                mStatusView.setStatus(0, getRefer());
            }
        }

        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            // Type 1, or no earlier reply, starts at 0; otherwise the request continues from the
            // previous reply's lastpos, so a lastpos of 20 gives start=20.
            pb.append("start", mLoadType == 1 || mContent == null ? 0 : mContent.lastpos);
            pb.append("size", 20);
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().DYNAMIC_MSG_LIST);
        }

        /**
         * Auth failure is handled like a network error: both list indicators are stopped so
         * neither pull state stays active.
         */
        protected void onAuthFailure(int errorType) {
            isLoading = false;
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if (mAdapter.getCount() == 0) {
                mStatusView.setStatus(4, getRefer());
            }
        }

        protected void onError(int errorType, VolleyError error) {
            isLoading = false;
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if (mAdapter.getCount() == 0) {
                mStatusView.setStatus(4, getRefer());
            }
        }

        protected void onSuccess(DynamicMessageContent result) {
            isLoading = false;
            // Kept even when null, so after a null reply onMore stops asking for pages.
            mContent = result;
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            mStatusView.setStatus(3, getRefer());
            // An empty page clears the list only on a refresh; an empty load-more keeps the rows
            // already shown and just hides the footer.
            if (result == null || CommonUtil.isEmpty(result.dynamics)) {
                mListView.setHideFooter();
                if (mLoadType == 1) {
                    mAdapter.clean();
                    mAdapter.notifyDataSetChanged();
                    mStatusView.setStatus(1, getRefer());
                }
                return;
            }
            if (mLoadType == 1) {
                mAdapter.setList(result.dynamics);
            } else {
                mAdapter.addAll(result.dynamics);
            }
            mAdapter.notifyDataSetChanged();
            // The footer is shown only while the reply says a next page exists.
            if (result.lastpos != -1) {
                mListView.setShowFooter();
            } else {
                mListView.setHideFooter();
            }
        }
    }
}
