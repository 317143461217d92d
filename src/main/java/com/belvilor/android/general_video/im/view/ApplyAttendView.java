/*
 * Shows the incoming requests for mutual following as a list that is paged from the server ten
 * entries at a time, with pull-to-refresh, load-more and a command that clears the whole list.
 * initView must run after construction and before any load, because it looks up the child views
 * and creates the adapter that the request callbacks and showEmptyStatus use.
 * GetApplyAttendListTask stores each non-empty page in mContent, and that page's last_pos gives
 * the offset of the next page and tells whether more pages exist. While the view is attached, a
 * local broadcast removes the entry of a user who has become a friend. If that empties the list,
 * the view fetches the next page or shows the empty state.
 */
package com.belvilor.android.general_video.im.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.im.adapter.ApplyAttendAnchorAdapter;
import com.belvilor.android.general_video.im.presenter.LiveMsgActionPresenter;
import com.belvilor.android.general_video.im.receiver.AttendReceiver;
import com.belvilor.android.general_video.im.receiver.ReceiverCallBack;
import com.belvilor.android.general_video.live.content.ApplyAttendAnchor;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.CommonDialog;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import java.util.Iterator;

/**
 * 申请关注的人
 */
public class ApplyAttendView extends RelativeLayout implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, View.OnClickListener, ReceiverCallBack {

    protected BaseTitleBar mTitleBar;
    protected RelativeLayout mDelArea;
    protected TextView mSelectAllBtn;
    protected TextView mDelBtn;
    /**
     * Chooses what the back logo does: when true it closes the panel through mListener, otherwise
     * it finishes the host Activity.
     */
    private boolean isInLive;
    private AttendReceiver mAttendReceiver;
    private TextView mApplyDesc;
    /**
     * Holds the last non-empty page received. Its last_pos is the start offset for the next page,
     * and -1 means there are no more pages. A successful clear sets it back to null.
     */
    private ApplyAttendAnchor mContent;
    private ApplyAttendAnchorAdapter mAdapter;
    private ScrollOverListView mListView;
    private LoadStatusView mStatusView;
    /**
     * Must be set through setLiveMsgActionListener before the back logo is clicked when initView
     * got true, because onClick dereferences it in that case.
     */
    private LiveMsgActionPresenter mListener;
    /**
     * Created on the first click of the clear action and reused afterwards, so its listeners are
     * attached only once.
     */
    private CommonDialog mCommonDialog;

    public ApplyAttendView(Context context) {
        super(context);
        inflate(getContext(), R.layout.apply_attend_abs_view, this);
    }

    public ApplyAttendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.apply_attend_abs_view, this);
    }

    public ApplyAttendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.apply_attend_abs_view, this);
    }

    public void initView(boolean isInLive) {
        this.isInLive = isInLive;
        mTitleBar = (BaseTitleBar) this.findViewById(R.id.title_bar);
        mTitleBar.mTitleContent.setText("申请互相关注");
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        // The clear action stays hidden until a non-empty page arrives in onSuccess, and
        // showEmptyStatus hides it again.
        mTitleBar.mAction.setVisibility(View.GONE);
        mTitleBar.mAction.setText("清空列表");
        mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));
        mTitleBar.mAction.setOnClickListener(this);

        mTitleBar.mImageLogo.setOnClickListener(this);

        mApplyDesc = (TextView) this.findViewById(R.id.apply_desc);
        mApplyDesc.setVisibility(View.GONE);

        // onRefresh checks that the adapter exists, but loadData does not, and every request
        // callback reads the adapter, so loads should only start after initView.
        mAdapter = new ApplyAttendAnchorAdapter(this, this.getContext(), getRefer());
        mListView = (ScrollOverListView) this.findViewById(R.id.apply_attend_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnPullDownListener(this);
        mListView.setShowHeader();

        mDelArea = (RelativeLayout) this.findViewById(R.id.v_delete_area);
        mSelectAllBtn = (TextView) this.findViewById(R.id.tv_select);
        mDelBtn = (TextView) this.findViewById(R.id.tv_delete);

        mStatusView = (LoadStatusView) this.findViewById(R.id.lsv_status);
        mStatusView.setLoadErrorListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new receiver is registered on each attach and unregistered on detach, so friend
        // updates arrive only while the view is in a window.
        mAttendReceiver = new AttendReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("attend_receiver");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAttendReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAttendReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAttendReceiver);
        }
    }

    @Override
    public void onRefresh() {
        if (mAdapter != null) {
            loadData();
        }
    }

    @Override
    public void onMore() {
        // Loads more only when a page is already held and the server reported more pages. Type 2
        // makes the task start from last_pos and append the results.
        if (mContent != null && -1 != mContent.last_pos) {
            mListView.setShowFooter();
            new GetApplyAttendListTask(2).start(ApplyAttendAnchor.class);
        }
    }

    @Override
    public void onError() {
        loadData();
    }

    @Override
    public void onEmptyError() {
        loadData();
    }

    public void loadData() {
        // Type 1 requests from offset 0, and a non-empty result replaces the adapter's contents.
        new GetApplyAttendListTask(1).start(ApplyAttendAnchor.class);
    }

    @Override
    public void onReceiverCallBack(Intent intent) {
        // Acts only on broadcasts of this action whose anchor has a uid and is now a friend, and
        // removes just the first row with the same uid.
        if (intent != null && "attend_receiver".equals(intent.getAction())) {
            Anchor anchor = (Anchor) intent.getSerializableExtra("extra_anchor");
            if (anchor != null && StringUtil.isNotNull(anchor.uid) && anchor.isFriend) {
                if (mAdapter != null && !CommonUtil.isEmpty(mAdapter.getList())) {
                    for (Iterator<ApplyAttendAnchor.ApplyAttendAnchorContent> iterator = mAdapter.getList().iterator(); iterator.hasNext(); ) {
                        ApplyAttendAnchor.ApplyAttendAnchorContent attendFriend = iterator.next();
                        if (attendFriend.uid.equals(anchor.uid)) {
                            iterator.remove();
                            if (CommonUtil.isEmpty(mAdapter.getList())) {
                                // Example: if the held page has last_pos 10 and the only remaining
                                // row is removed, onMore requests start=10 instead of showing the
                                // empty state.
                                if (mContent != null && -1 != mContent.last_pos) {
                                    onMore();
                                } else {
                                    showEmptyStatus();
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    public String getRefer() {
        return "apply_list";
    }

    /**
     * Judges emptiness by the last loaded page, not by the adapter, so rows removed through the
     * broadcast still count as present here.
     */
    public boolean isEmpty() {
        return mContent == null || CommonUtil.isEmpty(mContent.friends);
    }

    public void setLiveMsgActionListener(LiveMsgActionPresenter listener) {
        this.mListener = listener;
    }


    private class GetApplyAttendListTask extends GsonRequestWrapper<ApplyAttendAnchor> {

        private int loadType;

        private GetApplyAttendListTask(int loadType) {
            this.loadType = loadType;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            // A refresh, or a load with no page held yet, starts at 0. Otherwise it starts at
            // last_pos: a first page with last_pos 10 makes the next call send start=10 and
            // size=10.
            pb.append("start", (loadType == 1 || null == mContent) ? 0 : mContent.last_pos);
            pb.append("size", 10);
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GET_APPLY_ATTEND_LIST);
        }

        @Override
        protected void onAuthFailure(int httpStatusCode) {
            // Stops both the refresh and load-more indicators so the list is not left spinning
            // after a failed request.
            CommonUtil.showToast("获取数据失败,请重试");
            mListView.setHideFooter();
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if (mAdapter.getList() == null || mAdapter.getList().size() <= 0) {
                // The error status is shown only when there are no rows to keep. It uses status 1
                // when the network is connected and 2 when it is not, and the description and
                // clear action are hidden with it.
                mStatusView.setStatus(NetworkUtil.isConnected(getContext()) ? 1 : 2, getRefer());
                mApplyDesc.setVisibility(View.GONE);
                mTitleBar.mAction.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onError(int status, VolleyError error) {
            mListView.setHideFooter();
            mListView.refreshComplete();
            mListView.loadMoreComplete();

            if (mAdapter.getList() == null || mAdapter.getList().size() <= 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(getContext()) ? 1 : 2, getRefer());
                mApplyDesc.setVisibility(View.GONE);
                mTitleBar.mAction.setVisibility(View.GONE);
            } else {
                // With rows already shown, sets status 3, the same value onSuccess sets after a
                // refresh.
                mStatusView.setStatus(3, getRefer());
            }
        }

        @Override
        protected void onSuccess(ApplyAttendAnchor mApplyAttendAnchor) {
            mListView.refreshComplete();
            mListView.loadMoreComplete();

            if (loadType == 1) {
                mStatusView.setStatus(3, getRefer());
            }
            // A null or empty page leaves mContent and the adapter untouched, so a refresh that
            // returns nothing keeps the earlier rows. showEmptyStatus then acts only if the
            // adapter list is already empty.
            if (mApplyAttendAnchor != null && !CommonUtil.isEmpty(mApplyAttendAnchor.friends)) {
                mApplyDesc.setVisibility(View.VISIBLE);
                mTitleBar.mAction.setVisibility(View.VISIBLE);
                mContent = mApplyAttendAnchor;
                if (loadType == 1) {
                    mAdapter.setList(mApplyAttendAnchor.friends);
                } else {
                    mAdapter.addAll(mApplyAttendAnchor.friends);
                }
                mAdapter.notifyDataSetChanged();
            }
            showEmptyStatus();
            // Shows the load-more footer only when the response exists and reports more pages
            // (last_pos not -1).
            setFooter(mApplyAttendAnchor);
        }

        private void setFooter(ApplyAttendAnchor mApplyAttendAnchor) {
            if (mApplyAttendAnchor == null || mApplyAttendAnchor.last_pos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }
    }

    /**
     * Posts the request that clears the whole list. A progress dialog opens in onPreExecute, and
     * each outcome closes it if it is still showing.
     */
    private class CleanInviteFriendList extends GsonRequestWrapper<ResultInfoContent> {

        private ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            mDialog = MProgressDialog.dialog(getContext(),"清空列表");
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            return PostParams.getPostParams();
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().CLEAN_INVITE_FRIENDS;
        }

        @Override
        protected void onAuthFailure(int httpStatusCode) {
            CommonUtil.showToast("清空列表失败,请稍后重试");
            if (mDialog != null && mDialog.isShowing()) {
                MProgressDialog.dismiss(mDialog);
            }
        }

        @Override
        protected void onError(int status, VolleyError error) {
            if (mDialog != null && mDialog.isShowing()) {
                MProgressDialog.dismiss(mDialog);
            }

            if (!NetworkUtil.isConnected(getContext())) {
                CommonUtil.showToast("网络未连接");
            } else {
                CommonUtil.showToast("清空列表失败,请稍后重试");
            }
        }

        @Override
        protected void onSuccess(ResultInfoContent mResultInfoContent) {
            if (mDialog != null && mDialog.isShowing()) {
                MProgressDialog.dismiss(mDialog);
            }
            // After a confirmed success, it drops the held page, empties the adapter, resets the
            // stored "sp_apply_count" to 0 and switches to the empty state.
            if (mResultInfoContent != null && mResultInfoContent.success) {
                if (getContext() != null) {
                    mContent = null;
                    mAdapter.clean();
                    PrefsUtil.saveCommonIntPrefs("sp_apply_count", 0);
                    mAdapter.notifyDataSetChanged();
                    showEmptyStatus();
                }
            }
        }
    }

    /**
     * Does nothing while the adapter still has rows. Otherwise it sets status 1 and hides the
     * description and the clear action.
     */
    public void showEmptyStatus() {
        if (CommonUtil.isEmpty(mAdapter.getList())) {
            mStatusView.setStatus(1, getRefer());
            mApplyDesc.setVisibility(View.GONE);
            mTitleBar.mAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBar.mAction) {
            if (mCommonDialog == null) {
                mCommonDialog = new CommonDialog(getContext());
                mCommonDialog.setPositiveListener("确定", view -> {
                    // Emptiness is checked when the user confirms, not when the dialog opens, so a
                    // list emptied in between only produces a toast.
                    if (!isEmpty()) {
                        new CleanInviteFriendList().start(1, ResultInfoContent.class);
                    } else {
                        CommonUtil.showToast("列表为空");
                    }
                    mCommonDialog.dismiss();
                });
                mCommonDialog.setCancelListener("取消", view -> mCommonDialog.dismiss());
                mCommonDialog.setMessage("确认清空列表吗?");
            }
            // Guards against showing the same dialog twice on repeated clicks.
            if (!mCommonDialog.isShowing()) mCommonDialog.showDialog();
        } else if (v == mTitleBar.mImageLogo) {
            if (isInLive) {
                mListener.closeApplyView();
            } else {
                ((Activity) getContext()).finish();
            }
        }
    }
}
