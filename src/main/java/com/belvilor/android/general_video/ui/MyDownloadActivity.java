/*
 * Builds the page in code as a vertical title bar, load status view and list, and loads it through
 * DownVideosPresenter, which reports back to this activity as PresenterListener through
 * onProvideVideos or onEmpty. The list is asked for again on every resume, on a status-view retry
 * and each time loadVideoSuccess is called. A long press removes the downloaded file, clears the
 * record's download flags through KeepVideoDao and drops the row. The adapter's handler lives from
 * initHandler in onCreate to releaseHandler in onDestroy.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.general_video.presenter.DownVideosPresenter;
import com.belvilor.android.general_video.presenter.PresenterListener;
import com.belvilor.android.general_video.ui.adapters.VideoAdapter;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;

import java.util.List;

/**
 * 我的下载: the videos kept with a download (DownVideosPresenter), last kept first. A video still
 * downloading shows its progress (VideoAdapter's download handler); a long press deletes the
 * local copy. Opening the page starts the waiting downloads.
 */
public class MyDownloadActivity extends BaseActivity implements PresenterListener<Object>, AdapterView.OnItemLongClickListener {

	private VideoAdapter mAdapter;
	private LoadStatusView mStatusView;

	/**
	 * The caller's tag travels in the "source_refer" extra.
	 */
	public static void invoke(Context context, String from) {
		Intent intent = new Intent(context, MyDownloadActivity.class);
		intent.putExtra("source_refer", from);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new BaseTitleBar(this);
		mTitleBar.mTitleContent.setText("我的下载");
		layout.addView(mTitleBar);
		mStatusView = new LoadStatusView(this);
		// 暂无内容，点击刷新: 再读一次
		mStatusView.setLoadErrorListener(() -> new DownVideosPresenter().getDownVideos(this));
		layout.addView(mStatusView);
		ListView listView = new ListView(this);
		mAdapter = new VideoAdapter(this, getRefer());
		mAdapter.setAbsView(listView);
		listView.setAdapter(mAdapter);
		listView.setOnItemLongClickListener(this);
		layout.addView(listView);
		setContentView(layout);
		// The adapter's handler is set up only after the list view is attached, and it is released
		// in onDestroy, so it lives exactly as long as the page.
		mAdapter.initHandler();
		// Runs on every create; Android keeps a single instance of a started service, so calling
		// this again only hands it a new intent.
		startService(new Intent(this, KeepDownloadService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到页面时重新读取, 期间完成的下载也会显示
		new DownVideosPresenter().getDownVideos(this);
	}

	/** 一个下载完成 (the adapter's download handler) */
	public void loadVideoSuccess(Video video) {
		// The whole list is reloaded rather than one row patched, so the finished video shows in
		// its final state.
		new DownVideosPresenter().getDownVideos(this);
	}

	@Override
	public void onProvideVideos(List videos, boolean showRefresh) {
		// A list that arrives replaces any earlier empty or error status, and the adapter's list
		// is swapped wholesale.
		mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
		mAdapter.setList(videos);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onProvideTopics(List<Topic> topics) {
	}

	@Override
	public void onEmpty() {
		mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY);
		// The old rows are cleared so they don't stay under the empty view; this also runs when a
		// long press removes the last row.
		mAdapter.clean();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The row is cast to KeepVideo to reach its download fields.
		KeepVideo video = (KeepVideo) mAdapter.getList().get(position);
		// 删除本地副本, 收藏保留
		FileHelper.deleteVideoForDir(video.wid, FileHelper.getRealDownloadsDir());
		// Both download flags go to 0 and the record is updated, not deleted, so only its download
		// state changes.
		video.keepDownload = 0;
		video.downloadStatus = 0;
		KeepVideoDao.getInstance().update(video);
		mAdapter.deleteVideoByPos(position);
		// Removing the last row switches the page to its empty state without another load.
		if (mAdapter.getCount() == 0) {
			onEmpty();
		}
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}

	@Override
	protected void onDestroy() {
		mAdapter.releaseHandler();
		super.onDestroy();
	}

	@Override
	public String getRefer() {
		// The same tag is given to the adapter in onCreate.
		return "pmyv";
	}
}
