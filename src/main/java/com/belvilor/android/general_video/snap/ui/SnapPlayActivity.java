/*
 * Plays one snap and fills the page around it. play() resets the title, header, praise, topics and
 * history for the given snap and requests its media info. MediaInfoTask then supplies the video
 * address, the source video for the header and the related snaps. Tapping a related snap calls
 * play() again on the same page. mResumed and mPausedPlaying tie playback to the lifecycle, so a
 * video prepared or paused in the background starts only in onResume.
 */
package com.belvilor.android.general_video.snap.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.keeper.HistoryKeeper;
import com.belvilor.android.general_video.snap.SnapTask;
import com.belvilor.android.general_video.snap.adapter.RelateSnapAdapter;
import com.belvilor.android.general_video.snap.adapter.VideoTopicAdapter;
import com.belvilor.android.general_video.snap.content.MediaInfoContent;
import com.belvilor.android.general_video.snap.view.MediaInfoHeaderView;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.ExtendVideoView;
import com.belvilor.android.general_video.ui.extendviews.LinearListView;
import com.belvilor.android.general_video.ui.holder.AbsRecyclerViewHolder;

import io.vov.vitamio.MediaPlayer;

/**
 * 快拍播放: 播放快拍 (它在来源列表里的位置 position 记入统计), 下面是它的信息头 (标题, 播放数,
 * 更新时间, 剪自的视频), 点赞, 话题和相关快拍; 点相关快拍就地播放那一个。
 */
public class SnapPlayActivity extends BaseActivity implements View.OnClickListener, AbsRecyclerViewHolder.OnItemClickListener {

	private Snap mSnap;
	private int mPosition;
	private ExtendVideoView mVideoView;
	/**
	 * True when playback should start on the next onResume: the page was paused while playing, or
	 * the video became ready while the page was in the background.
	 */
	private boolean mPausedPlaying;
	/**
	 * True between onResume and onPause; it decides whether a prepared video may start at once.
	 */
	private boolean mResumed;
	private MediaInfoHeaderView mHeaderView;
	private TextView mPraiseTv;
	private VideoTopicAdapter mTopicAdapter;
	private LinearListView mTopicList;
	private RelateSnapAdapter mRelateAdapter;

	public static void invoke(Context context, Snap snap, int position, String refer) {
		Intent intent = new Intent(context, SnapPlayActivity.class);
		intent.putExtra("snap", snap);
		intent.putExtra("position", position);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_snap_play);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mVideoView = (ExtendVideoView) findViewById(R.id.snap_video_view);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Starts only while the page is in the foreground; otherwise the start waits for
				// onResume.
				if (mResumed) {
					mVideoView.start();
				} else {
					mPausedPlaying = true;
				}
			}
		});
		mHeaderView = (MediaInfoHeaderView) findViewById(R.id.snap_media_info);
		mPraiseTv = (TextView) findViewById(R.id.tv_snap_praise);
		mPraiseTv.setOnClickListener(this);
		mTopicList = (LinearListView) findViewById(R.id.llv_snap_topics);
		mTopicAdapter = new VideoTopicAdapter(this, getRefer());
		RecyclerView relateView = (RecyclerView) findViewById(R.id.rv_relate_snaps);
		relateView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		mRelateAdapter = new RelateSnapAdapter(this, getRefer());
		mRelateAdapter.setOnItemClickListener(this);
		relateView.setAdapter(mRelateAdapter);
		// The position in the caller's list, -1 when none was passed; it goes into the play
		// statistic.
		mPosition = getIntent().getIntExtra("position", -1);
		play((Snap) getIntent().getSerializableExtra("snap"));
	}

	/**
	 * A null snap, such as one missing from the intent, closes the page.
	 */
	private void play(Snap snap) {
		if (snap == null) {
			finish();
			return;
		}
		mSnap = snap;
		// Stops the previous video, so it does not keep playing while the new snap's address is
		// loading.
		mVideoView.stopPlayback();
		mTitleBar.mTitleContent.setText(snap.userInfo == null ? "" : snap.userInfo.nickName);
		mHeaderView.setSnap(snap);
		refreshPraise();
		mTopicAdapter.setList(snap.topics);
		mTopicList.setAdapter(mTopicAdapter);
		mTopicList.setVisibility(CommonUtil.isEmpty(snap.topics) ? View.GONE : View.VISIBLE);
		Analytics.getInstance().event("qdplay", "info:" + snap.qudianId, "pos:" + mPosition,
				"refer:" + getIntent().getStringExtra("source_refer"));
		new HistoryKeeper().recordSnapHis(snap);
		// An empty content clears the previous snap's media info from the header until the request
		// returns.
		mHeaderView.setMediaInfo(new MediaInfoContent());
		new MediaInfoTask().start(MediaInfoContent.class);
	}

	private void refreshPraise() {
		// The praised or unpraised string is filled with favNum, so the count and the state change
		// together.
		mPraiseTv.setText(getString(mSnap.isUpvoted ? R.string.snap_praised : R.string.snap_praise, mSnap.favNum));
	}

	@Override
	public void onClick(View v) {
		if (v == mPraiseTv) {
			// The count and state change at once, without waiting for the request; for example,
			// favNum 10 not upvoted becomes 11 upvoted, and a second tap gives 10 again.
			new SnapTask().praiseSnap(mSnap, getRefer());
			mSnap.favNum += mSnap.isUpvoted ? -1 : 1;
			mSnap.isUpvoted = !mSnap.isUpvoted;
			refreshPraise();
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// The index in the related row replaces the caller's position for the next play statistic.
		mPosition = position;
		play(mRelateAdapter.getList().get(position));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 离开 (去来源视频或回首页) 时暂停, 回来接着播; 还在加载的, 好了也先不播
		mResumed = false;
		// |= keeps a start already put off by onPrepared, so pausing while still loading does not
		// lose it.
		mPausedPlaying |= mVideoView.isPlaying();
		mVideoView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		if (mPausedPlaying) {
			mPausedPlaying = false;
			mVideoView.start();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops playback before the activity is torn down.
		mVideoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	public String getRefer() {
		return "psnap_play";
	}

	/** 快拍的来源视频, 播放地址和相关快拍 */
	private class MediaInfoTask extends GsonRequestWrapper<MediaInfoContent> {
		/**
		 * Captures the snap being played when the task is created, so a late response can be
		 * matched to it.
		 */
		private final Snap mFor = mSnap;

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("qudianId", mFor.qudianId);
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().SNAP_MEDIA_INFO);
		}

		@Override
		protected void onSuccess(MediaInfoContent content) {
			// Drops a response for an earlier snap after play() has moved to another one, and any
			// response once the page is finishing.
			if (content == null || mFor != mSnap || isFinishing()) {
				return;
			}
			if (content.video == null) {
				// 服务端没有这条快拍 (已删除)
				onError(0, null);
				return;
			}
			mHeaderView.setMediaInfo(content);
			if (content.video != null && !CommonUtil.isEmpty(content.video.urls)) {
				// Only the first address is played; with no addresses the video stays stopped
				// while the header and related snaps still update.
				mVideoView.setVideoURI(Uri.parse(content.video.urls.get(0).url));
			}
			mRelateAdapter.setList(content.relateSnaps);
			mRelateAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			// The failure toast has no snap check, so a failure for an earlier snap still shows
			// it.
			CommonUtil.showToast(SnapPlayActivity.this, getString(R.string.snap_load_fail), 0);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			onError(errorCode, null);
		}
	}
}
