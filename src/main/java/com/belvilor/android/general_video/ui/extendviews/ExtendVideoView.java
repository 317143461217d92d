/*
 * Video surface backed by a Vitamio MediaPlayer. Each setVideoURI or setVideoSegments releases any
 * current player and builds a new one that prepares asynchronously, and the host starts playback
 * from its prepared listener. The setters only store listeners, which are handed to a player when
 * it is built, so they must be set before a video is opened to affect it. Playback calls do
 * nothing and queries return 0 or false while no player exists.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

/**
 * 播放器的视频窗: 在 Vitamio 播放器里准备一个地址或一组分段, 缓冲结束时由宿主开始播放
 */
public class ExtendVideoView extends SurfaceView {

	private MediaPlayer mMediaPlayer;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private boolean mBuffering;
	private String mCacheDir;

	public ExtendVideoView(Context context) {
		super(context);
	}

	public ExtendVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoURI(Uri uri) {
		openVideo(new String[] {uri.toString()});
	}

	/** 分段播放; paths 为 null 时只清掉分段 */
	public void setVideoSegments(String[] paths, String cacheDir) {
		// An empty or null array opens nothing and keeps the current player and cache directory.
		if (paths != null && paths.length > 0) {
			mCacheDir = cacheDir;
			openVideo(paths);
		}
	}

	private void openVideo(String[] paths) {
		stopPlayback();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setDisplay(getHolder());
		mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// The buffering flag is tracked here before the host listener sees the event; the
				// result is the host's, or false when there is no host listener.
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					mBuffering = true;
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					mBuffering = false;
				}
				return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
			}
		});
		mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
		mMediaPlayer.setOnErrorListener(mOnErrorListener);
		mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
		// One path is opened as a single source; two or more are opened as segments cached under
		// mCacheDir.
		if (paths.length == 1) {
			mMediaPlayer.setDataSource(paths[0]);
		} else {
			mMediaPlayer.setDataSegments(paths, mCacheDir);
		}
		mMediaPlayer.prepareAsync();
	}

	/** 缓冲区大小 (字节); 播放器自行缓冲整段 */
	public void setBufferSize(int bufferSize) {
	}

	public void start() {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	public void seekTo(long msec) {
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(msec);
		}
	}

	/**
	 * Also clears the buffering flag, since no buffering-end event will come from a released
	 * player.
	 */
	public void stopPlayback() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mBuffering = false;
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	public boolean isBuffering() {
		return mMediaPlayer != null && mBuffering;
	}

	public long getCurrentPosition() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
	}

	public long getDuration() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}
}
