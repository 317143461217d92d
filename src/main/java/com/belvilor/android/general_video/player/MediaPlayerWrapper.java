/*
 * Each call forwards unchanged to the ExtendVideoView given at construction, so the control bar
 * needs only this small set of play state, start, pause, seek, position and duration calls.
 */
package com.belvilor.android.general_video.player;

import com.belvilor.android.general_video.ui.extendviews.ExtendVideoView;

/**
 * 控制条操作的播放器: 播放页的视频窗
 */
public class MediaPlayerWrapper {

	private ExtendVideoView mVideoView;

	public MediaPlayerWrapper(ExtendVideoView videoView) {
		mVideoView = videoView;
	}

	public boolean isPlaying() {
		return mVideoView.isPlaying();
	}

	public void start() {
		mVideoView.start();
	}

	public void pause() {
		mVideoView.pause();
	}

	public void seekTo(long msec) {
		mVideoView.seekTo(msec);
	}

	public long getCurrentPosition() {
		return mVideoView.getCurrentPosition();
	}

	public long getDuration() {
		return mVideoView.getDuration();
	}
}
