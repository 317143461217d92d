package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.ui.adapters.VideoAdapter;

/**
 * 我的下载中的视频: as a saved video; while it downloads, a progress bar, percent and speed that
 * the adapter's download handler keeps up to date for the bound row.
 */
public class CardDownLoadVideoView extends CardSaveVideoView {
	private VideoAdapter mVideoAdapter;
	private ProgressBar mProgressBar;
	private TextView mProgressTv;
	private TextView mSpeedTv;
	private LinearLayout mProgressRow;

	public CardDownLoadVideoView(Context context, String refer, VideoAdapter adapter) {
		super(context, refer);
		mVideoAdapter = adapter;
		// the row takes the taps, so it takes the long press too and hands it on to the list's item long click
		setLongClickable(true);
		LinearLayout row = mProgressRow = new LinearLayout(context);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		mProgressTv = new TextView(context);
		mSpeedTv = new TextView(context);
		row.addView(mProgressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		row.addView(mProgressTv);
		row.addView(mSpeedTv);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		addView(row, params);
	}

	@Override
	public void setCardContent(Video video, int position, ViewGroup parent) {
		super.setCardContent(video, position, parent);
		boolean downloading = video instanceof DownloadableVideo && ((DownloadableVideo) video).downloadStatus != DownloadableVideo.STATUS_DOWNLOADED;
		mProgressRow.setVisibility(downloading ? VISIBLE : GONE);
		if (downloading && mVideoAdapter.mDownloadHandler != null) {
			mVideoAdapter.mDownloadHandler.setDownloadView(position, mSpeedTv, mProgressTv, mProgressBar, video);
		}
	}
}
