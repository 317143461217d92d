/*
 * Shows the paged list of group members in a live session's chat room, with entries to the forbid
 * list and the kick list that appear according to the viewer's role. The host must be an
 * AvLiveActivity. The Live comes from the arguments, and the current user is read from the Session
 * when the views are first built. Every load goes through getData, which re-applies the entry
 * visibility and starts a LoadDataTask. Its callbacks end the list's refresh states, replace,
 * extend or clear the adapter, and set the status view and footer, and onClick opens a separate
 * activity for each entry.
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
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.im.content.UserFaceContent;
import com.belvilor.android.general_video.live.selfmedia.activity.LiveForbidUserActivity;
import com.belvilor.android.general_video.live.selfmedia.activity.LiveKickMemberActivity;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.popwindow.live.adapter.OnLineMemberListAdapter;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

/**
 * 在线人员列表
 */
public class OnLineMemberFragment extends BaseFragment implements
        ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener,View.OnClickListener{
    private View mRootView;
    /**
     * Assigned in onAttach; the cast requires the host activity to be an AvLiveActivity.
     */
    private AvLiveActivity mContext;
    private Live mLive;
    /**
     * Read once in initView and not read again on later loads.
     */
    private UserInfo mUserInfo;
    /**
     * The last response, kept for its last_pos when paging.
     */
    private UserFaceContent mContent;
    private LoadStatusView mStatusView;

    private ScrollOverListView mListView;
    private OnLineMemberListAdapter mAdapter;

    //主播和掌门的禁言名单和踢人名单入口
    private View mForbidList;
    private View mKickMemberList;

    public static OnLineMemberFragment getInstance(Live live) {
        OnLineMemberFragment fragment = new OnLineMemberFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("extra_live", live);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (AvLiveActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLive = (Live) getArguments().getSerializable("extra_live");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are built and the first load started only once, and later calls return the cached
        // root.
        if (mRootView == null) {
            initView();
            getData(LoadDataTask.LOAD_DATA_INIT);
        }
        return mRootView;
    }

    @Override
    public void refreshData() {
        getData(LoadDataTask.LOAD_DATA_INIT);
    }

    private void initView() {
        //初始化页面总控件
        mRootView = View.inflate(mContext,R.layout.live_online_list_view, null);
        mUserInfo = Session.getInstance().getCurUserInfo();
        //初始化在线成员listview
        mListView = (ScrollOverListView) mRootView.findViewById(R.id.online_member_listview);
        // No remove listener is given, and the "paudience" refer makes the adapter's removeItem
        // drop the row without notifying or redrawing.
        mAdapter = new OnLineMemberListAdapter(mContext,null, getRefer(),mLive);
        mListView.setAdapter(mAdapter);
        mListView.setOnPullDownListener(this);
        mListView.setShowHeader();
        mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_status);
        mStatusView.setLoadErrorListener(this);

        mForbidList = mRootView.findViewById(R.id.forbid_list);
        mKickMemberList = mRootView.findViewById(R.id.kick_member_list);
        mForbidList.setOnClickListener(this);
        mKickMemberList.setOnClickListener(this);

        //主播可见禁言名单和踢人名单，掌门只可见禁言名单，普通用户不可见
        isShowForbidAndKickList();
    }

    /**
     * 判断主播和掌门是否可见禁言名单和踢人名单
     */
    private void isShowForbidAndKickList(){
        // Both entries stay hidden unless the Live, the user, the anchor uid and the user uid are
        // all present; the anchor uid is required here even though it is not compared.
        if(null != mLive && null != mUserInfo && null != mLive.anchor && StringUtil.isNotNull(mLive.anchor.uid)
                && StringUtil.isNotNull(mUserInfo.uid)){
            // The creator flag is checked first, so a user who is both creator and guardian gets
            // both entries.
            if(mUserInfo.isLiveCreater){
                //主播可见
                mForbidList.setVisibility(View.VISIBLE);
                mKickMemberList.setVisibility(View.VISIBLE);
            }else if(null != mLive.guardianship &&StringUtil.isNotNull(mLive.guardianship.uid)
                    && mLive.guardianship.uid.equals(mUserInfo.uid)){
                //掌门可见
                mForbidList.setVisibility(View.VISIBLE);
                mKickMemberList.setVisibility(View.GONE);
            }else{
                mForbidList.setVisibility(View.GONE);
                mKickMemberList.setVisibility(View.GONE);
            }
        }else{
            mForbidList.setVisibility(View.GONE);
            mKickMemberList.setVisibility(View.GONE);
        }
    }

    private String getRefer() {
        return "paudience";
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // No reset of mContent is needed, because the first-page URL never reads it.
        if (mAdapter != null) {
            getData(LoadDataTask.LOAD_DATA_INIT);
        }
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onMore() {
        // More is loaded only after a response has arrived and its last_pos is not -1; this also
        // keeps generalUrl from reading last_pos of a null response.
        if(mContent!=null && -1!=mContent.last_pos){
            mListView.setShowFooter();
            getData(LoadDataTask.LOAD_DATA_MORE);
        }
    }

    @Override
    public void onError() {
        getData(LoadDataTask.LOAD_DATA_INIT);
    }

    @Override
    public void onEmptyError() {
        getData(LoadDataTask.LOAD_DATA_INIT);
    }

    private void getData(int loadType){
        // Visibility is checked again before every request, using the user captured in initView
        // and the current fields of mLive.
        isShowForbidAndKickList();
        new LoadDataTask(loadType).start(UserFaceContent.class);
    }

    private class LoadDataTask extends GsonRequestWrapper<UserFaceContent>{
        public static final int LOAD_DATA_INIT = 1;
        public static final int LOAD_DATA_MORE = 2;

        private int mLoadType = LOAD_DATA_MORE;

        public LoadDataTask(int type){
            mLoadType = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Status 0 is set only for a first-page load into an empty list, so a pull-down
            // refresh over existing rows leaves the status view alone.
            if(mLoadType == LOAD_DATA_INIT && mAdapter.getCount() == 0) {
                mStatusView.setStatus(0, getRefer());
            }
        }

        @Override
        protected String generalUrl() {
            //请求列表多参数拼接
            ParamBuilder pb = new ParamBuilder();
            // groupId is sent only when the Live has a chat room id. A first page sends start=0,
            // and if that response returns last_pos 20, the next page sends start=20 with size 20.
            if(null != mLive && StringUtil.isNotNull(mLive.chatroomId)){
                pb.append("groupId", mLive.chatroomId);
            }
            pb.append("size", 20);
            pb.append("start", mLoadType == LOAD_DATA_INIT ? 0 : mContent.last_pos);
            pb.append("withOwner", 0);//不包含群主
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GROUP_MEMBER_LIST);
        }

        @Override
        protected void onAuthFailure(int status) {
            // Handled the same way as a network error: the footer is hidden and both list states
            // ended, then status 3 is set when rows are shown, or 1 or 2 by connectivity when the
            // list is empty.
            mListView.setHideFooter();
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if(mAdapter.getList() != null && mAdapter.getList().size() > 0){
                mStatusView.setStatus(3, getRefer());
            }else{
                mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? 1 : 2, getRefer());
            }
        }

        @Override
        protected void onError(int status, VolleyError error) {
            mListView.setHideFooter();
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if(mAdapter.getList() != null && mAdapter.getList().size() > 0){
                mStatusView.setStatus(3, getRefer());
            }else{
                mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? 1 : 2, getRefer());
            }
        }

        @Override
        protected void onSuccess(UserFaceContent response) {
            mContent = response;
            // 下拉刷新、上拉加载完成后都需要调用refreshComplete()和loadMoreComplete()。
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            // A first-page success sets status 3 before the adapter is updated, and the empty
            // check below can replace it with 1.
            if(mLoadType == LOAD_DATA_INIT){
                mStatusView.setStatus(3, getRefer());
            }

            // With members present, a first page replaces the list and a later page appends; an
            // empty or null first page clears the list, while an empty later page keeps the rows
            // already shown.
            if (response != null && !CommonUtil.isEmpty(response.userFaces)) {
                //初始化加载
                if (mLoadType == LOAD_DATA_INIT) {
                    mAdapter.setList(response.userFaces);
                } else {
                    mAdapter.addAll(response.userFaces);
                }
                mAdapter.notifyDataSetChanged();
            }else if (mLoadType == LOAD_DATA_INIT) {
                //群成员为空，清空列表
                if(null != mAdapter){
                    mAdapter.clean();
                    mAdapter.notifyDataSetChanged();
                }
            }

            if (null != mAdapter && CommonUtil.isEmpty(mAdapter.getList())) {
                mStatusView.setStatus(1, getRefer());
            }
            // The footer stays visible whenever the response has a last_pos other than -1, and is
            // hidden for a null response.
            setFooter(response);

        }

        private void setFooter(UserFaceContent mUserFaceContent) {
            if (mUserFaceContent == null || mUserFaceContent.last_pos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The forbid list opens with this list's refer "paudience", while the kick list gets only
        // the activity and the Live.
        if(v == mForbidList){
            LiveForbidUserActivity.invoke(mContext, mLive, getRefer());
        }else if(v == mKickMemberList){
            LiveKickMemberActivity.invoke(mContext,mLive);
        }
    }
}
