/*
 * Shows the video history through MyHisVideosPresenter and a HomeAdapter, all in one load, since
 * onDataMore does nothing. A refresh goes through the presenter's getData. The local broadcast
 * "action_change_history_video", heard from onCreate to onDestroy, runs the presenter's loadData
 * instead. The two analytics hooks only log the page start and load nothing.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.presenter.BasePresenter;
import com.belvilor.android.general_video.presenter.MyHisVideosPresenter;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;

/**
 * 观看历史-视频: 登录且联网时先用服务端的历史替换本地, 再按今天/本周/更早分组显示本地历史, 一次全部加载。
 */
public class MHisVideoFragment extends BaseSOLVFragment<CardContent.Card> {

	public static MHisVideoFragment getInstance(int type) {
		return new MHisVideoFragment();
	}

	/** 历史在别处变了 (播放、同步、清空): 重读本机的历史 (不再问服务端, 它的回答也发这个广播) */
	private final BroadcastReceiver mHistoryChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast that arrives before the base class has set mPresenter is ignored.
			if (mPresenter != null) {
				((MyHisVideosPresenter) mPresenter).loadData(MHisVideoFragment.this, getRefer());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and removed in onDestroy, so changes are heard while the fragment
		// is off screen too.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mHistoryChanged, new IntentFilter("action_change_history_video"));
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mHistoryChanged);
		super.onDestroy();
	}

	public boolean isEmpty() {
		// True before the adapter exists, and also when CommonUtil.isEmpty holds for its list.
		return mAdapter == null || CommonUtil.isEmpty(mAdapter.getList());
	}

	@Override
	protected AbsCardAdapter setAdapter() {
		return new HomeAdapter(mContext, getRefer());
	}

	@Override
	protected BasePresenter getPresenter() {
		return new MyHisVideosPresenter();
	}

	@Override
	protected void onDataRefresh() {
		// Unlike the paging fragments, no load type is passed to the presenter here.
		mPresenter.getData(this, mRefer);
	}

	@Override
	protected void onDataMore() {
		// 历史一次全部给出, 没有下一页
	}

	@Override
	public void onFragmentStart(String refer, long rseq) {
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + refer, "rseq:" + rseq);
	}

	@Override
	public void onFragmentResume(long rseq) {
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + rseq);
	}

	@Override
	protected String getRefer() {
		return "phis_video";
	}

	@Override
	protected void changeTopicFilter() {
	}

	@Override
	protected void getFilterData() {
	}
}
