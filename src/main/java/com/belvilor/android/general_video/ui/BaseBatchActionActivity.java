/*
 * Batch save screen over a play list's videos. The selection lives in mSelectedVideoList and the
 * already kept videos in mKeptVideoList. Every tap or button click changes the selection and then
 * calls updateSelectStatus, which rebuilds the kept list from KeepVideoDao, removes kept videos
 * from the selection, relabels both buttons and redraws the list. Subclasses set mPlayList and the
 * layout before initView, which leaves the adapter with an empty list.
 */
package com.belvilor.android.general_video.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.general_video.ui.adapters.VideoAdapter;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频批量操作: the list's videos with a check box each (CardPlVideoSavedView); a tap selects or
 * unselects a video, 全选 selects every one not yet saved, 保存 keeps the selected ones with a
 * download. Videos already kept show as saved and can't be selected.
 */
public abstract class BaseBatchActionActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	protected PlayList mPlayList;
	protected int mStartPos;
	protected int mLastPos;

	protected LoadStatusView mStatusView;
	protected ScrollOverListView mListView;
	protected VideoAdapter mAdapter;
	private TextView mSelectTv;
	private TextView mSaveTv;

	/** 已批量保存的视频 */
	public List<Video> mKeptVideoList = new ArrayList<Video>();
	/** 当前选定、未保存的视频 */
	public List<Video> mSelectedVideoList = new ArrayList<Video>();

	/**
	 * Needs mPlayList set and a layout with the title bar and these ids; otherwise it throws.
	 */
	protected void initView() {
		mTitleBar.mTitleContent.setText(mPlayList.name);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		mListView = (ScrollOverListView) findViewById(R.id.home_list);
		mSelectTv = (TextView) findViewById(R.id.tv_select);
		mSaveTv = (TextView) findViewById(R.id.tv_save);
		mAdapter = new VideoAdapter(this, getRefer());
		mAdapter.setList(new ArrayList<Video>());
		mAdapter.setAbsView(mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// A subclass that implements the pull-down listener has it wired here without extra code.
		if (this instanceof ScrollOverListView.OnPullDownListener) {
			mListView.setOnPullDownListener((ScrollOverListView.OnPullDownListener) this);
		}
		mSelectTv.setOnClickListener(this);
		mSaveTv.setOnClickListener(this);
	}

	protected void showLoadStatus(int status, String refer) {
		mStatusView.setStatus(status, refer);
	}

	/**
	 * Finds the kept videos among the list's and shows the selected count.
	 */
	protected void updateSelectStatus() {
		mKeptVideoList.clear();
		// Makes one DAO lookup per video on each call, so the cost grows with the list.
		for (Video video : mAdapter.getList()) {
			if (KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", video.wid) != null) {
				mKeptVideoList.add(video);
			}
		}
		// Removes videos that were kept after being selected, so a saved video leaves the
		// selection.
		mSelectedVideoList.removeAll(mKeptVideoList);
		// Counts as all selected only when every video that is not kept is chosen and at least one
		// is. With 10 videos, 3 kept and 7 selected, the label offers to cancel; with all 10 kept
		// and none selected, it still reads select all.
		boolean all = mSelectedVideoList.size() + mKeptVideoList.size() == mAdapter.getCount() && !mSelectedVideoList.isEmpty();
		mSelectTv.setText(all ? "取消全选" : "全选");
		mSaveTv.setText(mSelectedVideoList.isEmpty() ? "保存" : "保存(" + mSelectedVideoList.size() + ")");
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions include header rows, so they are shifted to adapter indexes, and anything
		// outside the adapter is ignored.
		int pos = position - mListView.getHeaderViewsCount();
		if (pos < 0 || pos >= mAdapter.getCount()) {
			return;
		}
		Video video = mAdapter.getList().get(pos);
		if (mKeptVideoList.contains(video)) {
			return;
		}
		// remove returns false when the video was not selected, so the same tap toggles it on or
		// off.
		if (!mSelectedVideoList.remove(video)) {
			mSelectedVideoList.add(video);
		}
		updateSelectStatus();
	}

	@Override
	public void onClick(View v) {
		if (v == mSelectTv) {
			// If everything selectable is already chosen, the button clears the selection.
			// Otherwise it adds every video, and updateSelectStatus then removes the kept ones.
			if (mSelectedVideoList.size() + mKeptVideoList.size() == mAdapter.getCount()) {
				mSelectedVideoList.clear();
			} else {
				mSelectedVideoList.clear();
				mSelectedVideoList.addAll(mAdapter.getList());
			}
			updateSelectStatus();
		} else if (v == mSaveTv) {
			if (mSelectedVideoList.isEmpty()) {
				CommonUtil.showToast(this, "请先选择视频", Toast.LENGTH_SHORT);
				return;
			}
			// Taken before updateSelectStatus, which can shrink the selection once the videos are
			// kept.
			int count = mSelectedVideoList.size();
			for (Video video : mSelectedVideoList) {
				Keeper.keep(this, null, video, getRefer(), true);
			}
			updateSelectStatus();
			// RESULT_OK tells the calling screen that videos were saved.
			setResult(RESULT_OK);
			CommonUtil.showToast(this, "已保存" + count + "个视频", Toast.LENGTH_SHORT);
		}
	}
}
