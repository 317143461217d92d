/*
 * Shows a paged list of cards fetched over HTTP in a pull-to-refresh list, with a status view that
 * covers the empty and error states. The first load starts in onCreateView when the fragment is
 * already visible, or in setUserVisibleHint once it becomes visible, and isSetVisibleHintLoaded
 * keeps either path from starting it twice. Pull-down, retries from the status view and
 * refreshData ask for a fresh page, while onMore asks for the next one. Each request is a
 * LoadDataTask whose result is kept in mContent, and that result sets the next offset and whether
 * the footer shows.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

/**
 * 我赞过的视频二层页面.
 */
public class MyPraiseVideoFragment extends BaseFragment implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener{
	/**
	 * Inflated once and reused each time the view is re-created, so list contents and scroll state
	 * survive.
	 */
	private View mRootView;
	private BaseActivity mContext;
	private ScrollOverListView mListView;
	private HomeAdapter mAdapter;
	private LoadStatusView mStatusView;
	private CardContent mContent;

	public static MyPraiseVideoFragment getInstance() {
		MyPraiseVideoFragment myPraiseVideoFragment = new MyPraiseVideoFragment();
		return myPraiseVideoFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (BaseActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView == null) {
			initView();
		}
		// A view can have only one parent, so the cached root is detached from its old container
		// before the framework attaches it again.
		ViewGroup parentView = (ViewGroup) mRootView.getParent();
		if (parentView != null) {
			parentView.removeView(mRootView);
		}

		if (getUserVisibleHint()) {
			new LoadDataTask(1).start(CardContent.class);
			isSetVisibleHintLoaded = true;
		}
		return mRootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (!isSetVisibleHintLoaded && isVisibleToUser) {
			// Before the view exists isVisible() is false, so an early hint does nothing here and
			// onCreateView starts the load instead.
			if (isVisible()) {
				new LoadDataTask(1).start(CardContent.class);
				isSetVisibleHintLoaded = true;
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void refreshData() {
		// Before onCreateView has run there is no list to refresh.
		if(mRootView == null || mAdapter == null){
			return;
		}
		// With nothing on screen a direct first-page load is enough; otherwise the list is
		// switched into its own refresh state.
		if (mAdapter.getCount() == 0) {
			new LoadDataTask(1).start(CardContent.class);
		}else {
			mListView.update2RefreshStatus();
		}
	}
	
	private void initView() {
		mRootView = View.inflate(mContext,
				R.layout.layer_praise_video_fragment, null);
		mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
		mListView = (ScrollOverListView) mRootView.findViewById(R.id.home_list);
		mAdapter = new HomeAdapter(mContext, getFragmentRefer());
		mListView.setAdapter(mAdapter);
		mListView.setShowHeader();
		mListView.setOnPullDownListener(this);
		mStatusView.setLoadErrorListener(this);
	}

	public String getFragmentRefer() {
		return "ppraise_video";
	}

	/** 列表的地址 (the praised snaps and kept playlists pages list other cards the same way) */
	protected String getListUrl() {
		return WaquAPI.getInstance().MY_PRAISE_VIDEO_URL;
	}

	@Override
	public void onFragmentResume(long resq) {
		Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(), "rseq:" + resq);
		onFragmentResume();
	}

	@Override
	public void onRefresh() {
		new LoadDataTask(1).start(CardContent.class);
	}

	@Override
	public void onMore() {
		// Paging needs a first page already shown and a last_pos other than -1, which the server
		// uses to mark the end.
		if (mAdapter != null && mAdapter.getCount() > 0 && mContent != null	&& mContent.last_pos != -1) {
			new LoadDataTask(2).start(CardContent.class);
		}
	}
	
	private class LoadDataTask extends GsonRequestWrapper<CardContent> {
		/**
		 * Type 1 replaces the list starting at offset 0, and type 2 appends starting at
		 * mContent.last_pos.
		 */
		private int mLoadType = 2;

		public LoadDataTask(int type) {
			this.mLoadType = type;
		}

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			// Example: if the last response had last_pos 40, a type-2 request asks for start=40
			// and size=20, while a type-1 request always asks for start=0.
			if (mContent != null && mLoadType == 2) {
				pb.append("start", mContent.last_pos);
			} else {
				pb.append("start", 0);
			}
			pb.append("size", 20);
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), getListUrl());
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			// Loading indicators are always reset, but the full-page status changes only when a
			// refresh leaves the list empty, so a failed load-more keeps the cards already shown.
			mListView.setHideFooter();
			mListView.refreshComplete();
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				if(NetworkUtil.isConnected(mContext)){
					mStatusView.setStatus(4, getFragmentRefer());
				}else {
					mStatusView.setStatus(2, getFragmentRefer());
				}
			}
			mListView.loadMoreComplete();
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			// Same handling as onAuthFailure; the status chosen depends on whether the device is
			// connected.
			mListView.setHideFooter();
			mListView.refreshComplete();
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				if(NetworkUtil.isConnected(mContext)){
					mStatusView.setStatus(4, getFragmentRefer());
				}else {
					mStatusView.setStatus(2, getFragmentRefer());
				}
			}
			mListView.loadMoreComplete();
		}

		@Override
		protected void onSuccess(CardContent response) {
			// Stored even when null, and a null value stops onMore until a later load succeeds.
			mContent = response;
			if (mLoadType == 1) {
				mListView.refreshComplete();
				mStatusView.setStatus(3, getFragmentRefer());
			}
			mListView.loadMoreComplete();
			
			if (mContent != null && !CommonUtil.isEmpty(mContent.cards)) {
				// The footer shows only while last_pos is not -1, and a first page shorter than
				// the 20-item page size hides it. For example, 12 cards on refresh hide it, while
				// 20 cards with last_pos 20 show it.
				if (mContent.last_pos != -1 && !(mLoadType == 1 && mContent.cards.size() < 20)) {
					mListView.setShowFooter();
				} else {
					mListView.setHideFooter();
				}
				if (!CommonUtil.isEmpty(mContent.topics)) {
					Keeper.saveTopic(mContent.topics, true);
				}
				if (mLoadType == 1) {
					mAdapter.setList(mContent.cards);
				} else {
					mAdapter.addAll(mContent.cards);
				}
				mAdapter.notifyDataSetChanged();
			} else {
				// An empty page leaves the current cards alone on load-more; on refresh it clears
				// the list and shows an empty or offline status.
				mListView.setHideFooter();
				if (mLoadType == 1) {
					mAdapter.clean();
					mAdapter.notifyDataSetChanged();
					if(NetworkUtil.isConnected(mContext)){
						mStatusView.setStatus(1, getFragmentRefer());
					}else {
						mStatusView.setStatus(2, getFragmentRefer());
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Only refreshes touch the status view, and only over an empty list, so pulling down
			// over existing cards does not cover them.
			if (mLoadType == 1) {
				if (mAdapter.getCount() == 0) {
					mStatusView.setStatus(0, getFragmentRefer());
				}
				mListView.setHideFooter();
			}
		}
	}

	@Override
	public void onError() {
		// Both retry callbacks restart from the first page.
		new LoadDataTask(1).start(CardContent.class);		
	}

	@Override
	public void onEmptyError() {
		new LoadDataTask(1).start(CardContent.class);
	}
	
}
