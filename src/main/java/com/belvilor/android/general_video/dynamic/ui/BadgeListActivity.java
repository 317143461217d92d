/*
 * Screen that lists the badges of one user, who is passed in as a serialized Anchor extra.
 * onCreate builds the list and status view, then loadBadge checks the anchor and starts an inner
 * request keyed by targetUid. That request writes its results back into the activity's adapter,
 * list and status view. The isLoading flag is set in onPreExecute and cleared in every callback,
 * and pull-to-refresh checks it to avoid overlapping loads. The error retry hooks reload without
 * checking it, and each success replaces the whole list.
 */
package com.belvilor.android.general_video.dynamic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dynamic.adapter.BadgeListAdapter;
import com.belvilor.android.general_video.live.content.BadgeContent;
import com.belvilor.android.general_video.ui.SwipeBackActivity;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

public class BadgeListActivity extends SwipeBackActivity implements LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnPullDownListener {
    private Anchor mAnchor;
    private BadgeContent mCommentContent;
    private BadgeListAdapter mAdapter;
    private LoadStatusView mStatusView;
    private ScrollOverListView mListView;
    private boolean isLoading;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_user_msg);
        this.mAnchor = (Anchor) getIntent().getSerializableExtra("anchor");
        initView();
        loadBadge();
    }

    /**
     * onCreate reads the anchor back with getSerializableExtra under the same "anchor" key, so the
     * two keys must match.
     */
    public static void invoke(Context context, Anchor anchor) {
        Intent intent = new Intent(context, BadgeListActivity.class);
        intent.putExtra("anchor", anchor);
        context.startActivity(intent);
    }

    private void initView() {
        this.mTitleBar.setNaviViewHide();
        this.mTitleBar.mTitleContent.setText(R.string.badge_list);

        this.mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        this.mListView = (ScrollOverListView) findViewById(R.id.slv_msg);
        this.mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        this.mListView = (ScrollOverListView) findViewById(R.id.slv_msg);
        this.mAdapter = new BadgeListAdapter(this, getRefer());
        this.mListView.setAdapter(this.mAdapter);
        this.mListView.setShowHeader();
        this.mStatusView.setLoadErrorListener(this);
        this.mListView.setOnPullDownListener(this);
    }

    /**
     * A missing anchor or an empty uid closes the screen with a toast instead of sending a request
     * with no target user.
     */
    private void loadBadge() {
        if (this.mAnchor == null || StringUtil.isNull(this.mAnchor.uid)) {
            CommonUtil.showToast(this, "用户为空", 0);
            finish();
            return;
        }
        // Each call creates a fresh request object, so retries do not reuse state from an earlier
        // request.
        new LoadBadgeRequest().start(BadgeContent.class);
    }

    public String getRefer() {
        return "comm_dynamic";
    }

    public void onError() {
        loadBadge();
    }

    public void onEmptyError() {
        loadBadge();
    }

    public void onRefresh() {
        if (!this.isLoading) {
            loadBadge();
        }
    }

    /**
     * Load-more is a no-op because every load replaces the whole list.
     */
    public void onMore() {
    }

    private class LoadBadgeRequest extends GsonRequestWrapper<BadgeContent> {

        /**
         * The full-page loading status appears only when nothing is listed yet, so a refresh over
         * existing rows keeps them visible.
         */
        protected void onPreExecute() {
            isLoading = true;
            if (mAdapter.getCount() == 0) {
                mStatusView.setStatus(0, getRefer());
            }
        }

        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            pb.append("targetUid", mAnchor.uid);
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().USER_ALL_BADGE);
        }

        /**
         * On failure the list keeps its previous rows, and only an empty adapter changes the
         * status view.
         */
        protected void onAuthFailure(int errorType) {
            isLoading = false;
            mListView.refreshComplete();
            if (mAdapter.getCount() == 0) {
                mStatusView.setStatus(4, getRefer());
            }
        }

        protected void onError(int errorType, VolleyError error) {
            isLoading = false;
            mListView.refreshComplete();
            if (mAdapter.getCount() == 0) {
                mStatusView.setStatus(4, getRefer());
            }
        }

        protected void onSuccess(BadgeContent result) {
            isLoading = false;
            mCommentContent = result;
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            mStatusView.setStatus(3, getRefer());
            // A null or empty badge list hides the footer and, if nothing was shown before, sets
            // the empty status. Existing rows are left in place, so an empty refresh does not
            // clear them.
            if (mCommentContent == null || CommonUtil.isEmpty(mCommentContent.allBigBadges)) {
                mListView.setHideFooter();
                if (mAdapter.getCount() == 0) {
                    mStatusView.setStatus(1, getRefer());
                }
                return;
            }
            mAdapter.setList(mCommentContent.allBigBadges);
            mAdapter.notifyDataSetChanged();
            setFooter();
        }

        private void setFooter() {
            mListView.setHideFooter();
        }
    }
}
