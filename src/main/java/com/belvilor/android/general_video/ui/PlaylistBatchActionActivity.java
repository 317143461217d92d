/*
 * Lets the user act in bulk on one playlist's videos, loading them in pages of 20 around a window
 * the caller passes in. invoke puts the playlist and the start and last positions in the intent,
 * and onCreate reads them back. It closes at once if there is no playlist, otherwise it starts a
 * first load. Each load is a RequestVideoDataTask tagged 1 for first load, 2 for pull-down or 3
 * for load-more, and the tag picks the request's start value and how the results join the adapter
 * list. mStartPos and mLastPos hold the loaded window, are updated after each success, and decide
 * whether pull-down or load-more sends another request.
 */
package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.PlaylistVideosContent;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

/***
 * 播放列表视频批量操作界面
 */
public class PlaylistBatchActionActivity extends BaseBatchActionActivity implements
		ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {
	/**
	 * The extra keys used here must match the ones getExtra reads back.
	 */
	public static void invoke(Activity activity, PlayList playlist, int startPos, int lastPos, int requestCode) {
		Intent intent = new Intent(activity, PlaylistBatchActionActivity.class);
		intent.putExtra("extra_playlist", playlist);
		intent.putExtra("startPos", startPos);
		intent.putExtra("lastPos", lastPos);
		activity.startActivityForResult(intent, requestCode);
	}

	private PlaylistVideosContent mContent;

	@Override
	public String getRefer() {
		return "bd_qd";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_playlist_batch_action);
		getExtra();
		// Every request needs the playlist id, so without a playlist there is nothing to load.
		if (mPlayList == null) {
			finish();
			return;
		}
		initView();
		// The load-error listener must be set before the first load so that an error screen can
		// retry.
		mStatusView.setLoadErrorListener(this);
		new RequestVideoDataTask(1).start(PlaylistVideosContent.class);
	}

	/**
	 * 获取参数
	 */
	private void getExtra() {
		Intent intent = getIntent();
		if (intent != null) {
			mPlayList = (PlayList) intent.getSerializableExtra("extra_playlist");
			mStartPos = intent.getIntExtra("startPos", 0);
			mLastPos = intent.getIntExtra("lastPos", 0);
		}
	}

	@Override
	public void onError() {
		new RequestVideoDataTask(1).start(PlaylistVideosContent.class);
	}

	@Override
	public void onEmptyError() {
		new RequestVideoDataTask(1).start(PlaylistVideosContent.class);
	}

	@Override
	public void onRefresh() {
		// A start position of zero or less means no earlier page exists, so the pull-down spinner
		// is closed and no request is sent.
		if (mStartPos <= 0) {
			mListView.setHideHeader();
			mListView.refreshComplete();
			CommonUtil.showToast(this, "已经是第一页了", Toast.LENGTH_SHORT);
		} else {
			new RequestVideoDataTask(2).start(PlaylistVideosContent.class);
		}
	}

	@Override
	public void onMore() {
		mListView.setShowFooter();
		// No more pages when nothing has loaded yet, when the last position has reached the
		// playlist total, or when the server marked the end with -1.
		if (mContent == null || mContent.playlist == null || mLastPos == mContent.playlist.total || mLastPos == -1) {
			mListView.loadMoreComplete();
			mListView.setHideFooter();
		} else {
			new RequestVideoDataTask(3).start(PlaylistVideosContent.class);
		}
	}

	/***
	 * 数据加载（1：首次加载，2：下拉刷新，3：加载更多）
	 */
	private class RequestVideoDataTask extends GsonRequestWrapper<PlaylistVideosContent> {
		private int mLoadType;

		private RequestVideoDataTask(int loadType) {
			mLoadType = loadType;
		}

		@Override
		protected void onPreExecute() {
			if (mLoadType == 1) {
				showLoadStatus(0, getRefer());
			}
		}

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("qdid", mPlayList.id);
			pb.append("size", 20);
			// Used as the start value when load-more runs while mLastPos is still 0.
			int defaultLastPos = 20;
			if (mLoadType == 1) {
				pb.append("start", "");
			} else if (mLoadType == 2) {
				// Steps back one page from the current start without going below 0: a start of 30
				// asks from 10, a start of 15 asks from 0.
				pb.append("start", Math.max(0, mStartPos - 20));
			} else {
				pb.append("start", (mLastPos != 0) ? mLastPos : defaultLastPos);
			}
			pb.append("isMakeQudan", String.valueOf(mPlayList.makeQudan));
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().PLAYLIST_VIDEOS);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			onError(errorCode, null);
		}

		/**
		 * Only the first load shows an error state and clears the list; for every type the
		 * load-more spinner is stopped.
		 */
		@Override
		protected void onError(int errorCode, VolleyError error) {
			if (mLoadType == 1) {
				showLoadStatus((NetworkUtil.isConnected(mContext)) ? 4 : 2,
						getRefer());
				mAdapter.clean();
				mAdapter.notifyDataSetChanged();
			} else if (mLoadType == 2) {
				mListView.refreshComplete();
			}
			mListView.loadMoreComplete();
		}

		@Override
		protected void onSuccess(PlaylistVideosContent response) {
			mContent = response;
			if (mContent != null) {
				Keeper.saveTopic(mContent.topics, false);
			}
			// Spinners are stopped before the empty check so that they also close when the page
			// holds no videos.
			if (mLoadType == 1) {
				showLoadStatus(3, getRefer());
			} else if (mLoadType == 2) {
				mListView.refreshComplete();
			}
			mListView.loadMoreComplete();

			// An empty first page shows an error state and clears the list, while an empty
			// load-more page only hides the footer.
			if (mContent == null || CommonUtil.isEmpty(mContent.videos)) {
				if (mLoadType == 1) {
					showLoadStatus(NetworkUtil.isConnected(mContext) ? 4 : 2,
							getRefer());
					mAdapter.clean();
					mAdapter.notifyDataSetChanged();
				} else if (mLoadType == 3) {
					mListView.setHideFooter();
				}
				return;
			}
			fillData();
			setHeaderAndFooter();
			updateSelectStatus();
		}

		/**
		 * 填充数据
		 */
		private void fillData() {
			if (mLoadType == 2) {
				// Earlier videos are put at the top, and selecting index size keeps the row that
				// was first before the refresh in view.
				mAdapter.getList().addAll(0, mContent.videos);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mContent.videos.size());
			} else {
				mAdapter.getList().addAll(mContent.videos);
				mAdapter.notifyDataSetChanged();
			}
			if (mLoadType == 2) {
				// After a pull-down the window only grows backwards, so the smaller start is kept.
				mStartPos = Math.min(mStartPos, mContent.start_pos);
			} else if (mLoadType == 3) {
				// A last_pos of -1 marks the end and is kept as -1; otherwise the window only
				// grows forward.
				mLastPos = (mContent.last_pos != -1) ? Math.max(mLastPos, mContent.last_pos) : -1;
			} else {
				mStartPos = mContent.start_pos;
				mLastPos = mContent.last_pos;
			}
		}

		/**
		 * 设置头部，尾部
		 */
		private void setHeaderAndFooter() {
			// A negative start_pos in the reply means no earlier page, so pull-down is hidden.
			if (mContent.start_pos < 0) {
				mListView.setHideHeader();
			} else {
				mListView.setShowHeader();
			}
			if (mContent.last_pos == mContent.playlist.total || mContent.last_pos == -1) {
				mListView.setHideFooter();
			} else {
				mListView.setShowFooter();
			}
		}
	}
}
