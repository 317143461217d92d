/*
 * onCreate reads the uid, wires up the list and status view, and starts the first LoadTask.
 * Pull-down refresh and both error retries start a new first-page load, while onMore continues
 * from the last reply's last_pos. Each reply replaces mContent, which both the next page request
 * and the footer decision read. Subclasses change only getRefer, getTitleText, getUrl and
 * appendParams.
 */
package com.belvilor.android.general_video.live.selfmedia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.general_video.live.content.AnchorContent;
import com.belvilor.android.general_video.live.selfmedia.adapter.LiveFansAdapter;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

/**
 * 粉丝列表: uid 的粉丝, 从服务器分页取, 由 LiveFansAdapter 按 getRefer() 选卡片.
 * 关注列表和贡献榜换接口和 refer 沿用本页.
 */
public class LiveUserFansActivity extends BaseActivity implements LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnPullDownListener {

    /**
     * Protected so subclasses can use the uid taken from the "uid" extra.
     */
    protected String mShowUid;
    protected LiveFansAdapter mAdapter;
    private ScrollOverListView mListView;
    private LoadStatusView mStatusView;
    /**
     * The last reply received; null before the first success, and set back to null by a null
     * reply.
     */
    private AnchorContent mContent;

    public static void invoke(Context context, String uid, String sourceRefer) {
        Intent in = new Intent(context, LiveUserFansActivity.class);
        in.putExtra("uid", uid);
        in.putExtra("source_refer", sourceRefer);
        context.startActivity(in);
    }

    @Override
    public String getRefer() {
        return "fans";
    }

    protected String getTitleText() {
        return "粉丝";
    }

    protected String getUrl() {
        return WaquAPI.getInstance().USER_FANS;
    }

    /**
     * Hook for subclasses to add query parameters after showUid, start and size; it adds nothing
     * here.
     */
    protected void appendParams(ParamBuilder pb) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_relate_pl);
        mShowUid = getIntent().getStringExtra("uid");
        mTitleBar.mTitleContent.setText(getTitleText());
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mListView = (ScrollOverListView) findViewById(R.id.lv_relate_pl_of_pl);
        // getRefer is called here, so a subclass's refer already decides which cards the adapter
        // builds.
        mAdapter = new LiveFansAdapter(this, getRefer());
        mListView.setAdapter(mAdapter);
        mListView.setShowHeader();
        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);
        new LoadTask(true).start(AnchorContent.class);
    }

    @Override
    public void onRefresh() {
        new LoadTask(true).start(AnchorContent.class);
    }

    @Override
    public void onMore() {
        // last_pos 为 -1 是最后一页
        if (mContent == null || mContent.last_pos == -1) {
            // With no reply yet, or with the last page reached, there is nothing to continue from,
            // so the footer is hidden and no request is made.
            mListView.setHideFooter();
            return;
        }
        new LoadTask(false).start(AnchorContent.class);
    }

    @Override
    public void onError() {
        new LoadTask(true).start(AnchorContent.class);
    }

    @Override
    public void onEmptyError() {
        new LoadTask(true).start(AnchorContent.class);
    }

    private class LoadTask extends GsonRequestWrapper<AnchorContent> {

        private boolean mIsNew;

        LoadTask(boolean isNew) {
            mIsNew = isNew;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            pb.append("showUid", mShowUid);
            // Example: the first load sends start=0; a reply with last_pos=20 makes the next
            // onMore send start=20, and a refresh goes back to 0.
            pb.append(ParamBuilder.START, mIsNew || mContent == null ? 0 : mContent.last_pos);
            pb.append(ParamBuilder.SIZE, ParamBuilder.PAGE_SIZE);
            appendParams(pb);
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), getUrl());
        }

        @Override
        protected void onPreExecute() {
            // The loading state is shown only for a fresh load into an empty list, so a refresh
            // over existing rows does not blank the page.
            if (mIsNew && mAdapter.getCount() == 0) {
                mStatusView.setStatus(0, getRefer());
            }
        }

        @Override
        protected void onSuccess(AnchorContent content) {
            mContent = content;
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            // The status is set to 3 first and then changed to 1 below if the list ended up empty.
            mStatusView.setStatus(3, getRefer());
            if (mIsNew) {
                // Old rows are cleared only once the new first page has arrived, so they stay
                // visible while a refresh is running.
                mAdapter.clean();
            }
            if (content != null && !CommonUtil.isEmpty(content.anchors)) {
                mAdapter.addAll(content.anchors);
            }
            mAdapter.notifyDataSetChanged();
            if (mAdapter.getCount() == 0) {
                mStatusView.setStatus(1, getRefer());
            }
            // A null reply is treated as the last page, just like last_pos -1.
            if (content == null || content.last_pos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            mListView.setHideFooter();
            // Errors touch the status view only when the list is empty; it is set to 4 when
            // connected and 2 otherwise, while existing rows stay as they are.
            if (mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? 4 : 2, getRefer());
            }
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            // An auth failure takes the same path as a network error, with a null error.
            onError(errorCode, null);
        }
    }
}
