/*
 * Lists the user's snap videos under an upload-control header. The set-up matches the upload list,
 * but this class uses HomeAdapter, MyWorkSnapPresenter and refer "studio_snap", and it has no tap
 * handling. initView wires the list and status view, sets load type 1 and starts the first
 * request. onProvideVideos updates the header from the presenter's header content on refreshes
 * only, then hands the rows to the base class. Refresh and load-more both copy the current load
 * type into the presenter and call getData with the same refer.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.pgc.upload.view.UploadControlHeaderView;
import com.belvilor.android.general_video.presenter.BasePresenter;
import com.belvilor.android.general_video.presenter.MyWorkSnapPresenter;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.ui.extendviews.DownLoadVideoHeaderView;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.QuickReturnListView;

import java.util.List;

/**
 * 我的快拍视频列表
 * 
 */
public class MyWorkSnapFragment extends BaseSOLVFragment{

	private UploadControlHeaderView mMySnapHeaderView;

	public static MyWorkSnapFragment getInstance() {
		MyWorkSnapFragment myWorkSnapFragment = new MyWorkSnapFragment();
		return myWorkSnapFragment;
	}

	
	@Override
	protected void initView(View rootView) {

		// Assigned before setAdapter, which passes mRefer to HomeAdapter.
		mRefer = getRefer();

		mListView = (QuickReturnListView) rootView.findViewById(R.id.lv_my_kept);
		mListView.setShowHeader();
		mStatusView = (LoadStatusView) rootView.findViewById(R.id.lsv_status);
		mListView.setOnPullDownListener(this);
		mStatusView.setLoadErrorListener(this);

		if ("pmym_f".equals(getRefer())) {
			mDownLoadVideoHeaderView = new DownLoadVideoHeaderView(mContext);
			mListView.addHeaderView(mDownLoadVideoHeaderView);
		}
		mMySnapHeaderView = new UploadControlHeaderView(mContext, getRefer());
		mListView.addHeaderView(mMySnapHeaderView);

		mAdapter = setAdapter();
		mListView.setAdapter(mAdapter);

		mPresenter = getPresenter();
		// The first request counts as a refresh, so onProvideVideos will set up the header for it.
		mLoadType = 1;
		// The loading status is tagged with the activity's refer, not this fragment's.
		mStatusView.setStatus(0, mContext.getRefer());
		mPresenter.getData(this, getRefer());
	}

	@Override
	public void onProvideVideos(List dataList, boolean lastPage) {
		// The header is refreshed only for type-1 loads; it is hidden when the presenter has no
		// header content.
		if (mLoadType == 1) {
			if (((MyWorkSnapPresenter) mPresenter).getHeaderContent() != null) {
				mMySnapHeaderView.setVisibility(View.VISIBLE);
				mMySnapHeaderView.setData(((MyWorkSnapPresenter) mPresenter).getHeaderContent());
				mMySnapHeaderView.showHeader();
			} else {
				mMySnapHeaderView.setVisibility(View.GONE);
			}
		}
		// Runs after the header update, so the base class lists the rows with the header already
		// in its final state.
		super.onProvideVideos(dataList, lastPage);
	}

	@Override
	protected AbsCardAdapter setAdapter() {
		return new HomeAdapter(mContext, mRefer);
	}

	@Override
	protected BasePresenter getPresenter() {
		return new MyWorkSnapPresenter();
	}

	@Override
	protected void onDataRefresh() {
		mPresenter.mLoadType = mLoadType;
		mPresenter.getData(this, mRefer);
	}

	@Override
	protected void onDataMore() {
		mPresenter.mLoadType = mLoadType;
		mPresenter.getData(this, mRefer);
	}

	@Override
	protected String getRefer() {
		return "studio_snap";
	}

	@Override
	protected void changeTopicFilter() {

	}

	@Override
	protected void getFilterData() {

	}

	@Override
	public void onFragmentResume(long rseq) {
		super.onFragmentResume(rseq);
		// Page-start analytics use this fragment's own refer with the given sequence number.
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + rseq);
	}

	@Override
	public void onFragmentStart(String refer, long rseq) {
		super.onFragmentStart(refer, rseq);
		// Uses the refer passed in, not getRefer().
		Analytics.getInstance().onPageStart("refer:" + refer, "rseq:" + rseq);
	}
}
