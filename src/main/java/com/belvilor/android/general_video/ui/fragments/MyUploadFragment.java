/*
 * Lists the user's uploaded videos under an upload-control header and decides what a tap on each
 * one does. initView wires the list and status view, adds the header and starts the first load
 * through MyUploadPresenter. On a refresh, onProvideVideos fills or hides the header from the
 * presenter's header content before the base class shows the rows. A tap looks up the local
 * database record with the same wid and then plays from the server, plays the local file, or
 * queues the upload again.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.pgc.upload.adapter.UploadControlAdapter;
import com.belvilor.android.general_video.pgc.upload.service.UploadHelper;
import com.belvilor.android.general_video.pgc.upload.service.UploadService;
import com.belvilor.android.general_video.pgc.upload.view.UploadControlHeaderView;
import com.belvilor.android.general_video.presenter.BasePresenter;
import com.belvilor.android.general_video.presenter.MyUploadPresenter;
import com.belvilor.android.general_video.ui.NativePlayerActivity;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.extendviews.DownLoadVideoHeaderView;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.QuickReturnListView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import java.io.File;
import java.util.List;

/**
 * 我的上传视频列表
 * 
 */
public class MyUploadFragment extends BaseSOLVFragment implements ScrollOverListView.OnPullDownListener,LoadStatusView.OnLoadErrorListener, AdapterView.OnItemClickListener {

	public static String UPLOAD_VIDEO = "upload_video";
	private UploadControlHeaderView mHeaderView;
	private Activity mActivity;
	private String qdid;

	public static MyUploadFragment getInstance() {
		MyUploadFragment myUploadFragment = new MyUploadFragment();
		return myUploadFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;

	}
	
	@Override
	protected void initView(View rootView) {

		// Set first because setAdapter passes mRefer to the adapter.
		mRefer = getRefer();

		mListView = (QuickReturnListView) rootView.findViewById(R.id.lv_my_kept);
		mListView.setShowHeader();
		mStatusView = (LoadStatusView) rootView.findViewById(R.id.lsv_status);
		mListView.setOnPullDownListener(this);
		mListView.setOnItemClickListener(this);
		mStatusView.setLoadErrorListener(this);

		if ("pmym_f".equals(getRefer())) {
			mDownLoadVideoHeaderView = new DownLoadVideoHeaderView(mContext);
			mListView.addHeaderView(mDownLoadVideoHeaderView);
		}
		mHeaderView = new UploadControlHeaderView(mActivity, getRefer());
		mListView.addHeaderView(mHeaderView);

		mAdapter = setAdapter();
		mListView.setAdapter(mAdapter);

		mPresenter = getPresenter();
		// Load type 1 is set before the first getData, so onProvideVideos treats that result as a
		// refresh and fills the header.
		mLoadType = 1;
		mStatusView.setStatus(0, mContext.getRefer());
		mPresenter.getData(this, getRefer());
	}

	@Override
	protected AbsCardAdapter setAdapter() {
		return new UploadControlAdapter(mContext, mRefer);
	}

	@Override
	protected BasePresenter getPresenter() {
		return new MyUploadPresenter();
	}

	@Override
	public String getRefer() {
		return "studio_video";
	}

	@Override
	protected void changeTopicFilter() {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onProvideVideos(List dataList, boolean lastPage) {
		// Only refreshes update the header; pages added by load-more leave it as it is.
		if (mLoadType == 1) {
			if (((MyUploadPresenter) mPresenter).getHeaderContent() != null) {
				mHeaderView.setVisibility(View.VISIBLE);
				mHeaderView.setData(((MyUploadPresenter) mPresenter).getHeaderContent());
				mHeaderView.showHeader();
			} else {
				mHeaderView.setVisibility(View.GONE);
			}
		}
		super.onProvideVideos(dataList, lastPage);
	}

	@Override
	protected void getFilterData() {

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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Adapter positions exclude header rows, so with one header the list position 1 is
			// adapter item 0. A tap on a header yields a negative index, and the exception is
			// caught below, which ignores the tap.
			UploadingVideo video = ((UploadingVideo) mAdapter.getList().get(
					position - mListView.getHeaderViewsCount()));
			if (!video.isLocal) {// 是从服务器同步下来的数据或者是已经上传成功的数据
				UploadingVideo local = DaoManager.getDao(UploadingVideoDao.class).queryBuilder()
						.where(UploadingVideoDao.Properties.wid.eq(video.wid)).unique();
				// Any local row kept for such a video is deleted, and playback always goes through
				// the server record.
				if (video.status == 1) {// 服务器同步下来的数据，上传成功的视频一律根据视频ID去播放
					// 防止有缓存删除
					if (local != null) {
						DaoManager.getDao(UploadingVideoDao.class).delete(local);
					}
					PlayActivity.invoke(mActivity, video, position, getRefer());
				} else {
					// Other remote videos use the local copy when its file still exists on disk,
					// and a local record in status 13 is uploaded again instead of played.
					if (local != null && StringUtil.isNotNull(local.videoPath) && new File(local.videoPath).exists()) {
						if (local.status == 13) {
							reUploadVideo(local);
						} else {
							NativePlayerActivity.invoke(mActivity, local.title, local.videoPath, false);
						}
					} else {
						// 防止路径null或不对，删除数据
						if (local != null) {
							DaoManager.getDao(UploadingVideoDao.class).delete(local);
						}
						if (video.status == 11
								|| video.status == 10
								|| video.status == 12
								|| video.status == 13) {
							//转码过程视频不能播放
						} else {
							PlayActivity.invoke(mActivity, video, position, getRefer());
						}
					}
				}
			} else {// 本地数据，根据本地路径去播放
				// Local records in status 3 or 0 are queued for upload again; any other status
				// plays the file at videoPath.
				if (video.status == 3 || video.status == 0) {
					reUploadVideo(video);
				} else {
					NativePlayerActivity.invoke(mActivity, video.title, video.videoPath, false);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	private void reUploadVideo(UploadingVideo video) {
		// The new status depends on whether UploadService is running: 0 if it is, 4 if not. The
		// adapter is notified first so the row shows the change at once.
		if (Application.isRuningService(Application.getInstance(), UploadService.class.getName())) {
			video.status = 0;
		} else {
			video.status = 4;
		}
		mAdapter.notifyDataSetChanged();
		// 更新状态并开始上传
		DaoManager.getDao(UploadingVideoDao.class).update(video);
		// The record is saved before the helper starts, so the upload run sees the new status.
		UploadHelper.getInstance().startUpload();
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
