/*
 * The root view is inflated once and reused. initView binds the list and status view, takes the
 * adapter and presenter from the subclass, and starts the first load. Every load sets mLoadType
 * before calling onDataRefresh or onDataMore, and the presenter's answer, onProvideVideos or
 * onEmpty, reads it to replace or append. The status view moves from loading (0) to completion
 * (3), empty (1) or no network (2); its taps reload from the first page.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.presenter.BasePresenter;
import com.belvilor.android.general_video.presenter.PresenterListener;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.BaseViewPageActivity;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

/**
 * "我的"二层页里的单个列表页 (Single Owner ListView): 一个可下拉刷新/上拉加载的列表和加载状态,
 * 数据由子类给的 presenter 取回后交给 onProvideVideos / onEmpty。
 * mLoadType 为 1 时从头加载并替换列表, 为 2 时接着加载下一页。
 * 在 BaseViewPageActivity 的编辑模式下, 勾选的卡片记在 mVideosCache。
 */
public abstract class BaseSOLVFragment<T> extends BaseFragment implements PresenterListener<T>,
		ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

	protected BaseActivity mContext;
	protected View mRootView;
	/** 布局里是 QuickReturnListView */
	protected ScrollOverListView mListView;
	protected LoadStatusView mStatusView;
	protected AbsCardAdapter<T> mAdapter;
	protected BasePresenter mPresenter;
	protected String mRefer;
	protected int mLoadType = 1;
	/** 按话题筛选时的话题 id, 为 null 时不筛选 */
	protected String mTopicId;
	/** 有此 refer 的页面在列表头上放下载入口 */
	protected View mDownLoadVideoHeaderView;
	protected ProgressDialog mProgressDialog;
	/** 编辑模式下已勾选的条目 */
	public List<T> mVideosCache = new ArrayList<T>();

	protected abstract AbsCardAdapter setAdapter();

	protected abstract BasePresenter getPresenter();

	protected abstract void onDataRefresh();

	protected abstract void onDataMore();

	protected abstract String getRefer();

	/** presenter 给出筛选话题后调用 */
	protected abstract void changeTopicFilter();

	/** 首次加载前取筛选用的数据 */
	protected abstract void getFilterData();

	/** 读取 arguments, 在 getRefer 之前 */
	protected void getExtras() {
	}

	/** 为 false 时列表没有下拉刷新头 */
	public boolean isShowHeaderView() {
		return true;
	}

	/** 列表有数据时调用 */
	public void showTitleAction() {
	}

	/** 列表为空时调用 */
	public void hideTitleAction() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseActivity; any other activity fails this cast on attach.
		mContext = (BaseActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtras();
		mRefer = getRefer();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Building and registering only once keeps a single data observer even when the fragment's
		// view is created again.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_base_solv, null);
			initView(mRootView);
			// a card that takes its own row out (a deleted draft or snap) empties the list: the empty hint shows
			mAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					// This only fires from completion (3). While loading or showing an error, an
					// empty adapter is expected, so the status is left alone.
					if (mAdapter.getCount() == 0 && mStatusView.status == 3) {
						mStatusView.setStatus(1, mRefer);
						hideTitleAction();
					}
				}
			});
		}
		// The reused root may still sit in the container from an earlier view creation. A view
		// cannot have two parents, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	/** 找到列表和状态视图, 装上 adapter 和 presenter, 开始第一次加载 */
	@SuppressWarnings("unchecked")
	protected void initView(View rootView) {
		mListView = (ScrollOverListView) rootView.findViewById(R.id.lv_my_kept);
		mStatusView = (LoadStatusView) rootView.findViewById(R.id.lsv_status);
		if (isShowHeaderView()) {
			mListView.setShowHeader();
		} else {
			mListView.setHideHeader();
		}
		mListView.setOnPullDownListener(this);
		mStatusView.setLoadErrorListener(this);
		// The adapter is attached before the presenter and filter data are requested, so results
		// from the first load find it in place.
		mAdapter = setAdapter();
		mListView.setAdapter(mAdapter);
		mPresenter = getPresenter();
		getFilterData();
		mLoadType = 1;
		mStatusView.setStatus(0, mRefer);
		onDataRefresh();
	}

	@Override
	public void refreshData() {
		// Before onCreateView there is no list or adapter, so a refresh request is ignored.
		if (mRootView != null) {
			onRefresh();
		}
	}

	@Override
	public void onRefresh() {
		mLoadType = 1;
		onDataRefresh();
	}

	@Override
	public void onMore() {
		mLoadType = 2;
		onDataMore();
	}

	@Override
	public void onError() {
		// A retry shows loading first, then reloads page one.
		mStatusView.setStatus(0, mRefer);
		onRefresh();
	}

	@Override
	public void onEmptyError() {
		onError();
	}

	@Override
	public void onProvideVideos(List<T> list, boolean lastPage) {
		// Closes the progress dialog opened by onDelVideo, since the reload after a delete ends
		// here or in onEmpty.
		MProgressDialog.dismiss(mProgressDialog);
		mListView.refreshComplete();
		mListView.loadMoreComplete();
		mStatusView.setStatus(3, mRefer);
		if (mLoadType == 1) {
			mAdapter.setList(list);
		} else {
			mAdapter.addAll(list);
		}
		mAdapter.notifyDataSetChanged();
		// The footer shows only while more pages remain.
		if (lastPage) {
			mListView.setHideFooter();
		} else {
			mListView.setShowFooter();
		}
		showTitleAction();
	}

	@Override
	public void onProvideTopics(List<Topic> topics) {
		changeTopicFilter();
	}

	/** 没有数据或请求失败: 首页加载时清空列表并显示空/无网络状态, 加载更多时只收起页脚 */
	@Override
	public void onEmpty() {
		MProgressDialog.dismiss(mProgressDialog);
		mListView.refreshComplete();
		mListView.loadMoreComplete();
		// The footer is hidden for both load types, and an empty or failed next page keeps the
		// rows already shown.
		mListView.setHideFooter();
		if (mLoadType == 1) {
			mAdapter.clean();
			mAdapter.notifyDataSetChanged();
			// Example: no result while connected shows empty (1), which refreshes on tap; without
			// a network it shows no network (2).
			mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? 1 : 2, mRefer);
			hideTitleAction();
		}
	}

	/** 列表不空且每条都已勾选 */
	public boolean isSelectAll() {
		// Example: with 10 rows, 10 checked cards count as all selected; an empty list never does.
		return mAdapter != null && mAdapter.getCount() > 0 && mVideosCache.size() >= mAdapter.getCount();
	}

	/** 全选或全不选 */
	public void onSelectAll(boolean selectAll) {
		// The selection is cleared first, so unselecting empties it and selecting holds exactly
		// the current list once.
		mVideosCache.clear();
		if (selectAll && mAdapter != null && !CommonUtil.isEmpty(mAdapter.getList())) {
			mVideosCache.addAll(mAdapter.getList());
		}
		onEditModeChange();
		// Only a BaseViewPageActivity host is told to update its selection display.
		if (mContext instanceof BaseViewPageActivity) {
			((BaseViewPageActivity) mContext).updataSelectStatus();
		}
	}

	/** 删除勾选的条目; 子类发出删除请求, 这里显示进度, 数据重新加载后收起 */
	public void onDelVideo() {
		// No dialog opens when nothing is checked or when the activity is gone.
		if (!CommonUtil.isEmpty(mVideosCache) && mContext != null && !mContext.isFinishing()) {
			mProgressDialog = MProgressDialog.dialog(mContext, "正在删除...");
		}
	}

	/** 进入或退出编辑模式、勾选变化后重画卡片 */
	public void onEditModeChange() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
