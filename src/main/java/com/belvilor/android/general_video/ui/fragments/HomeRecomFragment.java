/*
 * Shows the recommended cards of one category in a RecyclerView, with a LoadStatusView laid over
 * it in a FrameLayout. The first page is requested when the view is created while the fragment is
 * visible to the user, or later when setUserVisibleHint makes it visible; the inherited
 * isSetVisibleHintLoaded flag keeps this to one of the two. Each LoadRecomData request reloads or
 * appends by its load type, and mContent keeps the last reply so the next page can start at its
 * last_pos. The scroll listener, refreshData and the status view's retry callbacks all go through
 * requestLoadData.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.adapters.HomeRecyclerAdapter;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.holder.AbsRecyclerViewHolder;

/**
 * 首页推荐界面: 向服务器取所在分类的推荐卡片, 下拉到底时取下一页
 */
public class HomeRecomFragment extends BaseFragment implements LoadStatusView.OnLoadErrorListener {
	/**
	 * Read from the arguments in onCreate and replaced by the rseq passed to onFragmentResume.
	 */
	public long mRseq;
	/**
	 * Used as the refer id in getFragmentRefer when there is no category.
	 */
	public String info;
	public Category mCat;
	/**
	 * True from a request's onPreExecute until its success or error; onMore and refreshData do
	 * nothing while it is set.
	 */
	public boolean isLoading;

	private View mRootView;
	private RecyclerView mRecyclerView;
	private HomeRecyclerAdapter mAdapter;
	private LoadStatusView mStatusView;
	private CardContent mContent;

	public static HomeRecomFragment getInstance(long rseq, Category cat) {
		return withArguments(new HomeRecomFragment(), rseq, cat);
	}

	/**
	 * Generic so that subclasses get the same two arguments and keep their own type from
	 * getInstance.
	 */
	static <F extends HomeRecomFragment> F withArguments(F fragment, long rseq, Category cat) {
		Bundle bundle = new Bundle(2);
		bundle.putLong("rseq", rseq);
		bundle.putSerializable("category", cat);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRseq = getArguments().getLong("rseq");
		mCat = (Category) getArguments().getSerializable("category");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 根视图只建一次, 重建时先从旧容器移除
		if (mRootView == null) {
			initView();
		}
		ViewGroup root = (ViewGroup) mRootView.getParent();
		if (root != null) {
			root.removeView(mRootView);
		}
		// Loads at once only if the fragment is already the visible page; otherwise
		// setUserVisibleHint loads it once it becomes visible.
		if (getUserVisibleHint()) {
			requestLoadData(1);
			isSetVisibleHintLoaded = true;
		}
		return mRootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() is false before the view is attached, so a hint that arrives that early is
		// left to onCreateView.
		if (!isSetVisibleHintLoaded && isVisibleToUser && isVisible()) {
			requestLoadData(1);
			isSetVisibleHintLoaded = true;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	public void onFragmentResume(String refer, String inf, long rSeq) {
		this.mRseq = rSeq;
		this.info = inf;
		// rseq and info are stored before the event, so getFragmentRefer already uses the new info
		// when there is no category.
		Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(), "info:" + inf, "ptype:" + refer, "rseq:" + rSeq);
		onFragmentResume();
	}

	private void initView() {
		FrameLayout layout = new FrameLayout(getActivity());
		mRecyclerView = new RecyclerView(getActivity());
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mAdapter = new HomeRecyclerAdapter(getActivity(), getFragmentRefer());
		mRecyclerView.setAdapter(mAdapter);
		// 点一个视频去播放
		mAdapter.setOnItemClickListener(new AbsRecyclerViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// position indexes the adapter list directly; a card without a video ignores the
				// tap, and a null category sends an empty cid.
				CardContent.Card card = mAdapter.getList().get(position);
				if (card.video != null) {
					PlayActivity.invoke(getActivity(), card, position, getFragmentRefer(), mCat == null ? "" : mCat.cid, "", "0", false);
				}
			}
		});
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// 滑到底部时加载下一页
				if (dy > 0 && !recyclerView.canScrollVertically(1)) {
					onMore();
				}
			}
		});
		mStatusView = new LoadStatusView(getActivity());
		mStatusView.setLoadErrorListener(this);
		if (mCat != null && "3".equals(mCat.cid)) {
			// 订阅频道空时提示去关注话题
			mStatusView.setLoadStatusTv(null, "关注感兴趣的话题，首页为你推荐");
		}
		layout.addView(mRecyclerView);
		layout.addView(mStatusView);
		mRootView = layout;
	}

	private class LoadRecomData extends GsonRequestWrapper<CardContent> {
		/** 1 从第一页重新加载并替换列表, 2 追加下一页 */
		private int mLoadType;

		public LoadRecomData(int loadType) {
			this.mLoadType = loadType;
		}

		@Override
		protected String generalUrl() {
			ParamBuilder pBuilder = new ParamBuilder();
			// No start is sent for load type 1 or before any reply, so the server returns the
			// first page.
			if (mContent != null && mLoadType != 1) {
				pBuilder.append("start", mContent.last_pos);
			}
			if (mCat != null) {
				pBuilder.append("refer", mCat.cid);
			}
			pBuilder.append("size", 20);
			return WaquAPI.getInstance().parseGetUrl(pBuilder.getParamList(), WaquAPI.getInstance().HOME_RECOMM);
		}

		@Override
		protected void onPreExecute() {
			isLoading = true;
			// The loading status appears only for a first load into an empty list; a reload over
			// existing cards keeps them on screen.
			if (mLoadType == 1 && mAdapter.getItemCount() == 0) {
				mStatusView.setStatus(0, getFragmentRefer());
			}
		}

		@Override
		protected void onAuthFailure(int errorNo) {
			onError(errorNo, null);
		}

		@Override
		protected void onError(int errorNo, VolleyError error) {
			isLoading = false;
			// Status 3 is set first on every error; only a first load into an empty list then
			// switches it to 2 without a network connection, or to 1 with one.
			mStatusView.setStatus(3, getFragmentRefer());
			if (mLoadType == 1 && mAdapter.getItemCount() == 0) {
				mStatusView.setStatus(!NetworkUtil.isConnected(WaquApplication.getInstance()) ? 2 : 1, getFragmentRefer());
			}
		}

		@Override
		protected void onSuccess(CardContent cards) {
			// A null reply is stored too, and onMore then stops paging until a reload brings
			// content again.
			mContent = cards;
			isLoading = false;
			if (mLoadType == 1) {
				mStatusView.setStatus(3, getFragmentRefer());
			}
			if (mContent == null || CommonUtil.isEmpty(mContent.cards)) {
				// 空的下一页只保留当前列表
				if (mLoadType == 1) {
					mAdapter.clean();
					mAdapter.notifyDataSetChanged();
					mStatusView.setStatus(1, getFragmentRefer());
				}
				return;
			}
			Keeper.saveTopic(mContent.topics, true);
			if (mLoadType == 1) {
				mAdapter.setList(mContent.cards);
			} else {
				mAdapter.addAll(mContent.cards);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	public void requestLoadData(int loadType) {
		new LoadRecomData(loadType).start(CardContent.class);
	}

	@Override
	public void refreshData() {
		// Does nothing before the view exists or while a request runs, and in that case the
		// refresh event isn't logged either.
		if (mRootView == null || isLoading) {
			return;
		}
		Analytics.getInstance().event("refresh", "refer:" + getFragmentRefer(), "ntype:2");
		requestLoadData(1);
	}

	private void onMore() {
		// 没有数据、加载中或已是最后一页 (last_pos -1) 时不再翻页
		if (isLoading || mAdapter.getItemCount() <= 0 || mContent == null || mContent.last_pos == -1) {
			return;
		}
		requestLoadData(2);
	}

	private String getFragmentRefer() {
		// E.g. category cid "12" gives "phome_12"; with no category and a cid for which
		// StringUtil.isNull holds, the refer is "phome".
		String cid = mCat == null ? info : mCat.cid;
		return StringUtil.isNull(cid) ? "phome" : "phome_" + cid;
	}

	@Override
	public void onError() {
		// Both retry callbacks of the status view reload from the first page.
		requestLoadData(1);
	}

	@Override
	public void onEmptyError() {
		requestLoadData(1);
	}
}
