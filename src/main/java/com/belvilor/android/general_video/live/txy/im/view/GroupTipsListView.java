/*
 * Shows a paged list of group system tips that the user can pull down to refresh or scroll past to
 * load more. Each load runs a new LoadDataTask, which builds a GET URL, and its callbacks update
 * the shared adapter, list and status view. The isLoading flag is set in onPreExecute and cleared
 * in onSuccess or onError, and it keeps pull gestures from starting a second request while one
 * runs. Paging state lives in mContent: the lastPos of the latest response is sent as start on the
 * next load-more and decides whether the footer stays visible.
 */
package com.belvilor.android.general_video.live.txy.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.adapter.GroupSystemTipsAdapter;
import com.belvilor.android.general_video.live.txy.im.content.GroupTisContent;
import com.belvilor.android.general_video.live.txy.task.JoinGroupTask;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

/**
 * 群系统提示列表，支持下拉刷新和加载更多
 */
public class GroupTipsListView extends RelativeLayout implements LoadStatusView.a, ScrollOverListView.d {
    private LoadStatusView mStatusView;
    private ScrollOverListView mListView;
    private GroupSystemTipsAdapter mAdapter;

    /**
     * Latest response. Its lastPos is the paging cursor for the next load-more, and every success
     * replaces it, even with null.
     */
    private GroupTisContent mContent;
    private Context mContext;
    /**
     * True from onPreExecute until onSuccess or onError. Only onRefresh and onMore check it.
     */
    private boolean isLoading;

    public GroupTipsListView(Context context) {
        super(context);
        init(context);
    }

    public GroupTipsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupTipsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout first so findViewById can find the status view and list. This view then
     * becomes both the status view's retry listener and the list's pull listener.
     */
    private void init(Context context) {
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.live_im_system_view_layer, this);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mListView = (ScrollOverListView) findViewById(R.id.home_list);
        mAdapter = new GroupSystemTipsAdapter(mContext, "group_sys_lv");
        mListView.setAdapter(mAdapter);
        mListView.setShowHeader();
        mStatusView.setLoadErrorListener(this);
        mListView.setOnPullDownListener(this);
    }

    /**
     * @param loadType 1 刷新，2 加载更多
     */
    public void initData(int loadType) {
        // Type 1 sends no start and replaces the list. Type 2 sends the previous lastPos and
        // appends.
        new LoadDataTask(loadType).start(GroupTisContent.class);
    }

    @Override
    public void onRefresh() {
        // Skipped while a request is in flight, so two loads cannot interleave their writes to
        // mContent and the adapter.
        if (isLoading) {
            return;
        }
        initData(1);
    }

    @Override
    public void onMore() {
        if (isLoading) {
            return;
        }
        initData(2);
    }

    @Override
    public void onError() {
        // A retry from the status view always reloads from the first page.
        initData(1);
    }

    @Override
    public void onEmptyError() {
        initData(1);
    }

    class LoadDataTask extends GsonRequestWrapper<GroupTisContent> {
        private int mLoadType = 2;

        public LoadDataTask(int loadType) {
            mLoadType = loadType;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder params = new ParamBuilder();
            //未登录时带上uid
            if(!Session.getInstance().isLogined()){
                params.append("uid", JoinGroupTask.getUid());
            }
            params.append("size", 10);
            // Before any response has arrived, mContent is null, so start is left out even for a
            // load-more.
            if (mContent != null && mLoadType != 1) {
                params.append("start", mContent.lastPos);
            }
            return WaquAPI.parseGetUrl(params.getParamList(), WaquAPI.getInstance().GROUP_TIPS_URL);
        }

        @Override
        protected void onPreExecute() {
            isLoading = true;
            // A refresh over items already shown keeps them visible and only hides the footer. The
            // status view changes only when the list is empty.
            if (mLoadType == 1) {
                if(mAdapter.getCount() == 0)
                    mStatusView.setStatus(0, "phome");

                mListView.setHideFooter();
            }
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            // Auth failures take the normal error path, with no VolleyError.
            onError(errorCode, null);
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            // Both completion calls run for either load type, so whichever indicator is active
            // stops.
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            mStatusView.setStatus(3, "group_tip");
            isLoading = false;
            mListView.setHideFooter();
            // If a refresh fails while items are shown, the items stay. The status view changes
            // only when there is nothing to show, and NetworkUtil.isConnected(mContext) picks the status.
            if (mLoadType == 1) {
                if (mAdapter.getCount() == 0) {
                    mStatusView.setStatus(!NetworkUtil.isConnected(mContext) ? 2 : 1, "phome");
                }
            }
        }

        @Override
        protected void onSuccess(GroupTisContent content) {
            mContent = content;
            isLoading = false;
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if (mLoadType == 1) {
                mStatusView.setStatus(3, "phome");
            }

            // An empty or null page returns here without touching the adapter, so on a load-more
            // the items already shown remain.
            if (mContent == null || CommonUtil.isEmpty(mContent.groupNotices)) {
                setEmptyView();
                return;
            }

            if (mLoadType == 1) {
                mAdapter.setList(mContent.groupNotices);
            }else{
                mAdapter.addAll(mContent.groupNotices);
            }
            mAdapter.notifyDataSetChanged();
            setFooter();

        }

        /**
         * Hides the footer so no further load-more is offered. The empty status appears only when
         * a refresh leaves the adapter empty.
         */
        private void setEmptyView() {
            mListView.setHideFooter();
            if (mLoadType == 1) {
                if (mAdapter.getCount() == 0) {
                    mStatusView.setStatus(1, "group_tips");
                }
            }
        }

        private void setFooter() {
            // A lastPos of -1 hides the footer. Any other value shows it, and that value becomes
            // start on the next load-more.
            if (mContent.lastPos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }
    }

}
