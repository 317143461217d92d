/*
 * Shows the snap cards of one cid in a two-column staggered grid, loaded from SNAP_LIST with the
 * cid, and the wid and auid when set, read from the arguments. Every load goes through
 * requestData. LOAD_FIRST asks from start 0 and replaces the adapter's items, while LOAD_MORE asks
 * from mLastPos and appends. Each answer's last_pos becomes the next start, and -1 ends paging.
 * The first load happens once, guarded by isSetVisibleHintLoaded, in whichever of onCreateView or
 * setUserVisibleHint first finds the fragment visible with its view built. mLoading keeps
 * scroll-triggered page loads from overlapping.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.adapters.SnapAdapter;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;

/**
 * 拍客: 一个导航话题的快拍 (cid 为 "follow" 关注, "recomm" 推荐, 或话题 cid), 两列瀑布流,
 * 下拉刷新, 滑到底加载下一页 (last_pos 为 -1 时没有下一页)。
 */
public class RecommSnapFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadStatusView.OnLoadErrorListener {

	/**
	 * Load modes for requestData; refresh and both retry callbacks use LOAD_FIRST.
	 */
	private static final int LOAD_FIRST = 1;
	private static final int LOAD_MORE = 2;

	protected String mCid;
	protected String mRefer;
	/** 相关快拍的视频 wid, 没有时为 null */
	protected String mWid;
	/** 某人的快拍时为其 uid, 否则为 null */
	protected String mAuid;

	private View mRootView;
	private SwipeRefreshLayout mRefreshLayout;
	private LoadStatusView mStatusView;
	private SnapAdapter mAdapter;
	/**
	 * Start index for the next page, taken from the last answer's last_pos; it is 0 before any
	 * answer, and -1 stops onMore.
	 */
	private int mLastPos;
	/**
	 * Set when any request starts and cleared in loadFinished on success or error; only onMore
	 * checks it, so a refresh can still start while a page is loading.
	 */
	private boolean mLoading;

	public static RecommSnapFragment getInstance(Topic topic, String refer) {
		RecommSnapFragment fragment = new RecommSnapFragment();
		// A null topic gives an empty cid rather than a null one.
		fragment.setArguments(getArgs(topic == null ? "" : topic.cid, null, refer));
		return fragment;
	}

	/**
	 * Stores wid even when null; subclasses that need "auid" put it into the returned bundle
	 * themselves.
	 */
	protected static Bundle getArgs(String cid, String wid, String refer) {
		Bundle bundle = new Bundle();
		bundle.putString("cid", cid);
		bundle.putString("wid", wid);
		bundle.putString("refer", refer);
		return bundle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must have been set by one of the factory methods, or getArguments() is null
		// here.
		mCid = getArguments().getString("cid");
		mWid = getArguments().getString("wid");
		mAuid = getArguments().getString("auid");
		mRefer = getArguments().getString("refer");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is built once and reused; it is detached from the old container first.
		if (mRootView == null) {
			initView();
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		// The first load is guarded by the shared flag, so it happens here only if
		// setUserVisibleHint has not already started it.
		if (getUserVisibleHint() && !isSetVisibleHintLoaded) {
			requestData(LOAD_FIRST);
			isSetVisibleHintLoaded = true;
		}
		return mRootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Before the view exists the first load is left to onCreateView.
		if (!isSetVisibleHintLoaded && isVisibleToUser && mRootView != null) {
			requestData(LOAD_FIRST);
			isSetVisibleHintLoaded = true;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void initView() {
		FrameLayout root = new FrameLayout(getActivity());
		RecyclerView recyclerView = new RecyclerView(getActivity());
		// Two vertical columns whose cells keep their own heights.
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
		mAdapter = new SnapAdapter(getActivity(), mRefer);
		recyclerView.setAdapter(mAdapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				// Scrolling down with no room left below means the bottom was reached; this fires
				// on many scroll events, so onMore's checks filter repeats.
				if (dy > 0 && !view.canScrollVertically(1)) {
					onMore();
				}
			}
		});
		mRefreshLayout = new SwipeRefreshLayout(getActivity());
		mRefreshLayout.addView(recyclerView);
		mRefreshLayout.setOnRefreshListener(this);
		root.addView(mRefreshLayout);
		mStatusView = new LoadStatusView(getActivity());
		mStatusView.setLoadErrorListener(this);
		root.addView(mStatusView);
		mRootView = root;
	}

	@Override
	public void onRefresh() {
		requestData(LOAD_FIRST);
	}

	/** 滑到底: 有下一页且没在加载时取下一页 */
	public void onMore() {
		// No page is asked for while the list is empty, so paging never runs before a first page
		// has been shown.
		if (mLastPos != -1 && !mLoading && mAdapter.getItemCount() > 0) {
			requestData(LOAD_MORE);
		}
	}

	@Override
	public void onError() {
		requestData(LOAD_FIRST);
	}

	@Override
	public void onEmptyError() {
		requestData(LOAD_FIRST);
	}

	@Override
	public void refreshData() {
		// Does nothing before initView has built the views; otherwise it shows the spinner itself,
		// since no pull gesture started it.
		if (mRefreshLayout != null) {
			mRefreshLayout.setRefreshing(true);
			requestData(LOAD_FIRST);
		}
	}

	/**
	 * Reports the page start with this fragment's refer, plus the page type and sequence supplied
	 * by the caller.
	 */
	public void onFragmentResume(String pType, long rseq) {
		Analytics.getInstance().onPageStart("refer:" + mRefer, "ptype:" + pType, "rseq:" + rseq);
	}

	public boolean isEmpty() {
		return mAdapter == null || mAdapter.getItemCount() == 0;
	}

	private void requestData(final int loadType) {
		mLoading = true;
		// The loading state covers only an empty list; a refresh over shown items keeps them
		// visible.
		if (loadType == LOAD_FIRST && isEmpty()) {
			mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
		}
		new GsonRequestWrapper<CardContent>() {
			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				pb.append("cid", mCid);
				if (mWid != null) {
					pb.append("wid", mWid);
				}
				if (mAuid != null) {
					pb.append("auid", mAuid);
				}
				// For example, a first page is asked with start 0; if its answer has last_pos 20,
				// the next LOAD_MORE sends start 20.
				pb.append(ParamBuilder.START, loadType == LOAD_FIRST ? 0 : mLastPos);
				pb.append(ParamBuilder.SIZE, ParamBuilder.PAGE_SIZE);
				return WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.getInstance().SNAP_LIST);
			}

			@Override
			protected void onSuccess(CardContent content) {
				loadFinished();
				// A first page replaces the list; a later page is appended.
				if (loadType == LOAD_FIRST) {
					mAdapter.clean();
				}
				if (content != null) {
					mAdapter.addAll(content.cards);
				}
				// A null answer sets -1, so no further page is asked for until a first load
				// succeeds.
				mLastPos = content == null ? -1 : content.last_pos;
				mAdapter.notifyDataSetChanged();
				// A first load that returns no cards leaves the list empty and shows the empty
				// state.
				mStatusView.setStatus(isEmpty() ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_COMPLETION);
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				loadFinished();
				// A failed page keeps what is shown; only an empty list shows the error state.
				if (isEmpty()) {
					// With a connection the failure shows the general error state, and without one
					// the network error state.
					mStatusView.setStatus(NetworkUtil.isConnected(WaquApplication.getInstance()) ? LoadStatusView.Status.STATUS_ERROR : LoadStatusView.Status.STATUS_NET_ERROR);
				}
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				// An auth failure takes the same path as a network error.
				onError(errorCode, null);
			}
		}.start(CardContent.class);
	}

	/**
	 * Runs first on both outcomes, so a new page can be asked for and the pull spinner stops even
	 * if the answer is empty.
	 */
	private void loadFinished() {
		mLoading = false;
		mRefreshLayout.setRefreshing(false);
	}
}
