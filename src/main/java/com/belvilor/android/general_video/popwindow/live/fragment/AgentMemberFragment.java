/*
 * Shows the paged list of agent members for one live session, whose Live is passed in through the
 * arguments. onCreateView builds the views once and starts the first load. Pull-down refresh, a
 * retry from the status view and refreshData all start from the first page, while pulling up asks
 * for the next page. Each load is a LoadDataTask whose URL depends on the CardContent saved from
 * the last response. Its callbacks end the list's refresh and load-more states, fill or extend the
 * adapter, and set the status view and footer.
 */
package com.belvilor.android.general_video.popwindow.live.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.popwindow.live.adapter.AgentMemberListAdapter;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

/**
 *
 * 代理成员
 */
public class AgentMemberFragment extends BaseFragment implements
        ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener{
    /**
     * Cached so that a later onCreateView returns the same view without reloading.
     */
    private View mRootView;
    /**
     * Set in onAttach, which runs before onCreateView inflates with it; the host activity must be
     * a BaseActivity.
     */
    private BaseActivity mContext;
    private Live mLive;
    /**
     * The last response: its last_pos drives paging, and its last card feeds lastContinue into the
     * next URL.
     */
    private CardContent mContent;
    private LoadStatusView mStatusView;

    private ScrollOverListView mListView;
    private AgentMemberListAdapter mAdapter;

    public static AgentMemberFragment getInstance(Live live) {
        AgentMemberFragment fragment = new AgentMemberFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("extra_live", live);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the Live that getInstance stored under "extra_live"; the URL builder skips lsid
        // and anchor when it is null.
        mLive = (Live) getArguments().getSerializable("extra_live");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            initView();
            getData(LoadDataTask.LOAD_DATA_INIT);
        }

        return mRootView;
    }

    private void getData(int loadType){
        new LoadDataTask(loadType).start(CardContent.class);
    }

    private void initView() {
        //初始化页面总控件
        mRootView = View.inflate(mContext,R.layout.agent_list_view, null);
        //初始化成员listview
        mListView = (ScrollOverListView) mRootView.findViewById(R.id.agent_member_listview);
        mAdapter = new AgentMemberListAdapter(mContext,getRefer(), mLive);
        mListView.setAdapter(mAdapter);
        mListView.setOnPullDownListener(this);
        mListView.setShowHeader();
        mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_status);
        mStatusView.setLoadErrorListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (BaseActivity) activity;
    }

    @Override
    public void refreshData() {
        // Clearing mContent first means the first-page request sends no lastContinue taken from
        // the previous list.
        mContent = null;
        getData(LoadDataTask.LOAD_DATA_INIT);
    }

    @Override
    public void onRefresh() {
        // The adapter exists once initView has run, and mContent is cleared for the same reason as
        // in refreshData.
        if (mAdapter != null) {
            mContent = null;
            getData(LoadDataTask.LOAD_DATA_INIT);
        }
    }

    @Override
    public void onMore() {
        // A last_pos of -1 marks the last page, and a null mContent means no page has arrived yet;
        // this check also keeps generalUrl from reading last_pos of a null response.
        if(mContent!=null && -1!=mContent.last_pos){
            mListView.setShowFooter();
            getData(LoadDataTask.LOAD_DATA_MORE);
        }
    }

    @Override
    public void onError() {
        // Retries do not clear mContent, so a retried first page can still carry lastContinue from
        // the last card shown.
        getData(LoadDataTask.LOAD_DATA_INIT);
    }

    @Override
    public void onEmptyError() {
        getData(LoadDataTask.LOAD_DATA_INIT);
    }

    private String getRefer() {
        return "pbroker";
    }

    private class LoadDataTask extends GsonRequestWrapper<CardContent>{
        public static final int LOAD_DATA_INIT = 1;
        public static final int LOAD_DATA_MORE = 2;

        private int mLoadType = LOAD_DATA_MORE;

        public LoadDataTask(int type){
            mLoadType = type;
        }

        @Override
        protected String generalUrl() {
            Anchor lastAnchor = null;//最后一条数据的代理实体
            // Takes the broker of the final card of the previous response, but only if the list,
            // that card and its broker all exist.
            if(mContent != null && !CommonUtil.isEmpty(mContent.cards) &&
                    mContent.cards.get(mContent.cards.size() - 1) != null && mContent.cards.get(mContent.cards.size() - 1).broker != null){
                lastAnchor = mContent.cards.get(mContent.cards.size() - 1).broker;
            }
            ParamBuilder pb = new ParamBuilder();
            // The anchor uid is sent only together with lsid.
            if (mLive != null && StringUtil.isNotNull(mLive.lsid)) {
                pb.append("lsid", mLive.lsid);

                if(mLive.anchor != null && StringUtil.isNotNull(mLive.anchor.uid)){
                    pb.append("anchor", mLive.anchor.uid);
                }
            }

            pb.append("size", 20);
            // A first-page load always starts at 0, and a later page resumes from the server's
            // last_pos; a response with last_pos 20 makes the next request send start=20 with size
            // 20.
            pb.append("start", mLoadType == LOAD_DATA_INIT ? 0 : mContent.last_pos);
            if(lastAnchor != null){
                pb.append("lastContinue", String.valueOf(lastAnchor.isContinue));
            }

            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().LIVE_ANGENT_MEMBER);
        }

        @Override
        protected void onAuthFailure(int status) {
            // Ends both list states. The status view changes only when the adapter holds no rows,
            // and the footer is left as it is.
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if(mAdapter.getList() == null || mAdapter.getList().size() <= 0){
                mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? 1 : 2, getRefer());
            }
        }

        @Override
        protected void onError(int status, VolleyError error) {
            mListView.setHideFooter();
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            // With rows already shown, status 3 is set; with none, status 1 is set when the device
            // is connected and 2 when it is not.
            if(mAdapter.getList() != null && mAdapter.getList().size() > 0){
                mStatusView.setStatus(3, getRefer());
            }else{
                mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? 1 : 2, getRefer());
            }
        }

        @Override
        protected void onSuccess(CardContent response) {
            mContent = response;
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if(mLoadType == LOAD_DATA_INIT){
                // Only a first-page success sets status 3 up front, and the empty check below can
                // then replace it with 1.
                mStatusView.setStatus(3, getRefer());
            }

            // The adapter changes only when cards is non-empty, with a first page replacing the
            // list and a later page appending; an empty or null response leaves the current rows
            // in place.
            if (response != null && !CommonUtil.isEmpty(response.cards)) {
                //初始化加载
                if (mLoadType == LOAD_DATA_INIT) {
                    mAdapter.setList(response.cards);
                } else {
                    mAdapter.addAll(response.cards);
                }
                mAdapter.notifyDataSetChanged();
            }
            if (CommonUtil.isEmpty(mAdapter.getList())) {
                mStatusView.setStatus(1, getRefer());
            }
            setFooter(response);
        }

        private void setFooter(CardContent mCardContent) {
            // A missing response or last_pos -1 hides the footer; any other value keeps it visible.
            if (mCardContent == null || mCardContent.last_pos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }
    }
}
