/*
 * Shows a paged list of members for one live session, fetched from the kick-member list endpoint
 * and shown in a pull-to-refresh list. A first load, a pull-down refresh and a retry from the
 * status view all request from position 0 and replace the list. Load-more continues from the
 * last_pos of the previous response, where -1 means no further pages. The last response is kept in
 * mContent, and it is shared by the request callbacks, onMore and removeItem. No request is sent
 * unless the live has an lsid and a source refer was supplied.
 */
package com.belvilor.android.general_video.live.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.im.content.UserFaceContent;
import com.belvilor.android.general_video.popwindow.live.adapter.OnLineMemberListAdapter;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

/**
 * Pull-down, status-view retry and adapter row-removal callbacks all end in getData, so this class
 * is the only one that starts member requests.
 */
public class LiveKickMemberFragment extends BaseFragment implements ScrollOverListView.OnPullDownListener,LoadStatusView.OnLoadErrorListener, OnLineMemberListAdapter.RemoveItemListener {

	private View mRootView;
	private ScrollOverListView mListView;
	private BaseActivity mContext;
	private LoadStatusView mStatusView;

	private Live mLive;
	/**
	 * Last response handed to onSuccess; its last_pos is the cursor for the next page. It stays
	 * null until the first response arrives, and onMore does nothing while it is null.
	 */
	private UserFaceContent mContent;
	private OnLineMemberListAdapter mAdapter;

	private String mRefer;

	/**
	 * The argument keys written here must match the ones onCreate reads back, or mLive and mRefer
	 * stay null and getData never sends a request.
	 */
	public static LiveKickMemberFragment getInstance(Live mLive, String refer) {
		LiveKickMemberFragment kickMember = new LiveKickMemberFragment();
		Bundle bundle = new Bundle(2);
		bundle.putSerializable("extra_live", mLive);
		bundle.putString("source_refer", refer);
		kickMember.setArguments(bundle);
		return kickMember;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (BaseActivity) activity;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLive = (Live) getArguments().getSerializable("extra_live");
		mRefer = getArguments().getString("source_refer");
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The root view is built and loaded only once; later calls return the cached view without
		// fetching again.
		if(mRootView == null){
			initView();
			getData(1);
		}
		return mRootView;
	}

	@Override
	public void refreshData() {
		getData(1);
	}

	private void initView(){
		mRootView = View.inflate(mContext, R.layout.live_kick_list_view, null);
		mListView = (ScrollOverListView)mRootView.findViewById(R.id.online_member_listview);
		mAdapter = new OnLineMemberListAdapter(mContext, this, mRefer, mLive);
		mListView.setAdapter(mAdapter);
		mListView.setOnPullDownListener(this);
		mListView.setShowHeader();
		mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_status);
		mStatusView.setLoadErrorListener(this);
	}

	@Override
	public void onRefresh() {
		if(null != mAdapter){
			getData(1);
		}
	}

	@Override
	public void onMore() {
		// Load-more runs only after a first response and only while the server has reported more
		// rows (last_pos not -1).
		if(null != mContent && -1!=mContent.last_pos){
			mListView.setShowFooter();
			getData(2);
		}
	}

	@Override
	public void onError() {
		getData(1);
	}

	@Override
	public void onEmptyError() {
		getData(1);
	}

	private void getData(int loadType) {
		// When the live, its lsid or the refer is missing, no request is made and the list keeps
		// its current state.
		if(mLive != null && !StringUtil.isNull(mLive.lsid) && !StringUtil.isNull(mRefer)){
			new LoadDataTask(loadType).start(UserFaceContent.class);
		}
	}

	/**
	 * user face
	 */
	private class LoadDataTask extends GsonRequestWrapper<UserFaceContent> {
		// 1 = refresh, 2 = load more
		private int mLoadType = 2;

		public LoadDataTask(int loadType) {
			mLoadType = loadType;
		}

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("size", 20);
			// A refresh always starts at 0; load-more resumes at the stored cursor, so a previous
			// last_pos of 40 requests rows from 40 with size 20.
			pb.append("start", mLoadType==1?0:mContent.last_pos);
			pb.append("lsid", mLive.lsid);
			// The refer picks the list type: "live_kick" sends "only", and any other refer sends
			// "forever".
			pb.append("type", "live_kick".equals(mRefer)?"only":"forever");
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().KICK_MEMBER_LIST);
		}

		@Override
		protected void onAuthFailure(int errCode) {
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			// Rows already shown are left in place; only an empty list switches the status view,
			// using connectivity to choose between status 1 and 2.
			if (mAdapter.getList() == null || mAdapter.getList().size() <= 0) {
				mStatusView.setStatus(NetworkUtil.isConnected(mContext)?1:2, mRefer);
			} 
		}

		@Override
		protected void onError(int errCode, VolleyError error) {
			mListView.setHideFooter();
			mListView.refreshComplete();
			mListView.loadMoreComplete();

			// With rows on screen the status view is set to 3 and the list stays visible; an empty
			// list gets the same connectivity-based status as in onAuthFailure.
			if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
				mStatusView.setStatus(3, mRefer);
			} else {
				mStatusView.setStatus(NetworkUtil.isConnected(mContext)?1:2, mRefer);
			} 
		}

		@Override
		protected void onSuccess(UserFaceContent resp) {
			// The cursor is replaced even when resp is null, and that null then blocks further
			// load-more in onMore.
			mContent = resp;
			mListView.refreshComplete();
			mListView.loadMoreComplete();

			if(mLoadType == 1)
				mStatusView.setStatus(3, mRefer);

			if (resp != null && !CommonUtil.isEmpty(resp.userFaces)) {
				// A refresh replaces the adapter rows; load-more appends them after the existing
				// rows.
				if (mLoadType == 1) {
					mAdapter.setList(resp.userFaces);
				} else {
					mAdapter.addAll(resp.userFaces);
				}
				mAdapter.notifyDataSetChanged();
			} else {
				// An empty refresh clears the old rows, while an empty load-more leaves them
				// untouched.
				if(null != mAdapter && mLoadType == 1){
					mAdapter.getList().clear();
					mAdapter.notifyDataSetChanged();
				}
			}

			// This is checked after both branches, so an empty result on either path ends with
			// status 1.
			if(CommonUtil.isEmpty(mAdapter.getList())){
				mStatusView.setStatus(1, mRefer);
			}
			
			setFooter(resp);
		}
		
		private void setFooter(UserFaceContent mUserFaceContent) {
			// The footer stays visible only while a non-null response reports a next position.
			if (mUserFaceContent == null || mUserFaceContent.last_pos == -1) {
				mListView.setHideFooter();
			} else {
				mListView.setShowFooter();
			}
		}
	}
	
	@Override
	public void removeItem(int pos) {
		// Called after the adapter drops a row. When the list becomes empty, it shows status 1 if
		// the server has no more rows, and otherwise fetches the next page so the screen is not
		// left blank.
		if (mAdapter != null && CommonUtil.isEmpty(mAdapter.getList())) {
			if (mContent.last_pos == -1) {
				mStatusView.setStatus(1, mRefer);
			} else {
				onMore();
			}
		}
	}
}
