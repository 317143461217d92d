/*
 * Stand-in for ijkplayer's video view (tv.danmaku.ijk, served by no registry), with the members the
 * app calls. It shows nothing: it plays its path in an IjkMediaPlayer stand-in, starts it once
 * prepared, and hands the player's reports to the listeners.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout {

	private IjkMediaPlayer mPlayer;
	private IMediaPlayer.OnPreparedListener mOnPrepared;
	private IMediaPlayer.OnCompletionListener mOnCompletion;
	private IMediaPlayer.OnErrorListener mOnError;
	private IMediaPlayer.OnInfoListener mOnInfo;

	public IjkVideoView(Context context) {
		super(context);
	}

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IjkVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The stand-in tells a live stream by its unknown size; it buffers and scales nothing. */
	public void enablePlayLive(boolean live) {
	}

	public void setBufferSize(int seconds) {
	}

	public void setAspectRatio(int aspectRatio) {
	}

	public void setVideoPath(String path) {
		stopPlayback();
		final IjkMediaPlayer player = new IjkMediaPlayer();
		player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				if (mOnPrepared != null) {
					mOnPrepared.onPrepared(mp);
				}
				player.start();
			}
		});
		player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				if (mOnCompletion != null) {
					mOnCompletion.onCompletion(mp);
				}
			}
		});
		player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				return mOnError != null && mOnError.onError(mp, what, extra);
			}
		});
		player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				return mOnInfo != null && mOnInfo.onInfo(mp, what, extra);
			}
		});
		mPlayer = player;
		player.setDataSource(path);
		player.prepareAsync();
	}

	public void stopPlayback() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		mOnPrepared = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		mOnCompletion = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		mOnError = l;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		mOnInfo = l;
	}
}
