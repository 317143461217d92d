/*
 * Lists offline videos filtered by a title keyword and offers an edit mode to select and delete
 * them. The list, search box, delete bar and top tip are inherited from BaseOwnerActivity; this
 * class fills them from the offline video store through OfflineVideoListAdapter. loadData reloads
 * the list and rebuilds the search hint with the item count. showSpaceTip shows how many
 * downloaded videos are still unscanned. Selection changes in the adapter come back through
 * select, which updates the delete and select-all labels.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.adapters.OfflineVideoListAdapter;
import com.belvilor.android.general_video.ui.adapters.VideoListAdapter;

import java.util.List;

/**
 * 离线任务列表页
 */
public class OfflineActivity extends BaseOwnerActivity implements AdapterView.OnItemClickListener,
	View.OnClickListener, VideoListAdapter.OnSelectDeleteListener {

	private OfflineVideoListAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		initView();
		// showSpaceTip runs after loadData because it checks the adapter's count.
		loadData("");
		showSpaceTip();
	}
	
	public static void invoke(Context context) {
		Intent intent = new Intent(context, OfflineActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public void initView() {
		super.initView();
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText(R.string.menu_offline);
		
		mAdapter = new OfflineVideoListAdapter(this);
		mAdapter.setAbsView(mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		mTitleBar.mAction.setOnClickListener(this);
		mDeleteTv.setOnClickListener(this);
		mSelectTv.setOnClickListener(this);
		mAdapter.setOnSelectDeleteListener(this);
	}

	@Override
	public void loadData(String keyword) {
		// false is passed as the second filter argument. The search hint is rebuilt after every
		// load so its count matches the list, and only a non-empty keyword logs ffht.
		mAdapter.setList(OfflineVideoDao.getInstance().getVideosForTitleLike(keyword, false));
		mAdapter.notifyDataSetChanged();
		showSearchTip();
		if(!TextUtils.isEmpty(keyword)) {
			Analytics.getInstance().event("ffht", "key:"+keyword);
		}
	}
	
	private void showSearchTip() {
		StringBuilder hintHtml = new StringBuilder("<font color='#7c7c7c'>快速查寻离线的</font>");
		// With items the hint includes the count in blue; with 5 items it reads 快速查寻离线的5个视频. With
		// none the count is left out.
		if(mAdapter.getCount() > 0) {
			hintHtml.append("<font color='#2aa7e7'>").append(mAdapter.getCount()).append("个</font>");
		}
		hintHtml.append("<font color='#7c7c7c'>视频</font>");
		mSearchEt.setHint(Html.fromHtml(hintHtml.toString()));
	}
	
	@Override
	public void onClick(View v) {
		// 删除 enters the edit mode (取消 leaves it); 全选 and 删除 act on the selection
		if (v == mTitleBar.mAction) {
			boolean edit = !mAdapter.getEditModel();
			mAdapter.setEditModel(edit);
			mTitleBar.mAction.setText(edit ? R.string.app_cancel : R.string.action_delete);
			mDeleteContainer.setVisibility(edit ? View.VISIBLE : View.GONE);
			// select refreshes the delete and select-all labels for the new mode.
			select();
		} else if (v == mSelectTv) {
			mAdapter.selectAll();
		} else if (v == mDeleteTv) {
			mAdapter.deleteSelected();
			showSearchTip();
			// 新离线的个数跟着删掉的走
			showSpaceTip();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position,
			long id) {
		try {
			// Header views shift the list positions, so the header count is subtracted before
			// indexing the adapter's list; a bad index is caught and logged.
			int pos = position-mListView.getHeaderViewsCount();
			if (mAdapter.getEditModel()) {
				mAdapter.toggleSelect(mAdapter.getList().get(pos));
				return;
			}

            // The play screen receives the adapter index as its position.
            PlayActivity.invoke(this, (Video) mAdapter.getList().get(pos), pos, getRefer(), "");
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	@Override
	public void select() {
		int count = mAdapter.getSelected().size();
		// Example: 3 of 5 selected shows 删除(3) and 全选; all 5 selected shows 取消全选; none selected
		// shows the plain delete label and 全选.
		mDeleteTv.setText(count == 0 ? getString(R.string.action_delete) : getString(R.string.action_delete) + "(" + count + ")");
		mSelectTv.setText(count > 0 && count == mAdapter.getCount() ? "取消全选" : "全选");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case 103:
			if(null != data) {
				if(data.getBooleanExtra("extra_topic_change_like", false) && null != mAdapter) {
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	public void showSpaceTip() {
		StringBuilder sb = new StringBuilder();
		// The tip is hidden when the list is empty or no downloaded video is unscanned; otherwise
		// it shows 新离线N个视频.
		if(mAdapter.getCount() == 0) {
			mTopTip.setVisibility(View.GONE);
		} else {
			List<OfflineVideo> dv = OfflineVideoDao.getInstance().getDownloadUnScanedList();
			if(dv.size() == 0) {
				mTopTip.setVisibility(View.GONE);
			} else {
				sb.append("新离线").append(dv.size()).append("个视频");
				mTopTip.setText(sb.toString());
				showTopTip();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first leaves edit mode, restoring the delete label and hiding the delete bar; only
		// outside edit mode does it leave the screen.
		if(mAdapter != null && mAdapter.getEditModel()) {
			mAdapter.setEditModel(false);
			mTitleBar.mAction.setText(R.string.action_delete);
			mDeleteContainer.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The adapter's handler is released before the base teardown.
		mAdapter.releaseHandler();
		super.onDestroy();
	}
	
	@Override
	public String getRefer() {
		// This refer is passed to PlayActivity when a video is opened from this list.
		return "pfo";
	}
}
