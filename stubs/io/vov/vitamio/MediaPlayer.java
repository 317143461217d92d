/*
 * Stand-in for Vitamio's player (io.vov.vitamio, served by no registry), with only the members the
 * app calls. It decodes nothing: com.belvilor.android.stubs.StandInPlayer reads the source and
 * reports buffering, prepare, info, completion and error to the listeners as the calls drive it.
 */
package io.vov.vitamio;

import android.view.SurfaceHolder;

import com.belvilor.android.stubs.StandInPlayer;

public class MediaPlayer {

	public static final int MEDIA_INFO_BUFFERING_START = StandInPlayer.INFO_BUFFERING_START;
	public static final int MEDIA_INFO_BUFFERING_END = StandInPlayer.INFO_BUFFERING_END;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	private OnPreparedListener mOnPrepared;
	private OnCompletionListener mOnCompletion;
	private OnErrorListener mOnError;
	private OnBufferingUpdateListener mOnBuffering;
	private OnInfoListener mOnInfo;

	private final StandInPlayer mPlayer = new StandInPlayer(new StandInPlayer.Events() {
		@Override
		public void onBuffering(int percent) {
			if (mOnBuffering != null) {
				mOnBuffering.onBufferingUpdate(MediaPlayer.this, percent);
			}
		}

		@Override
		public void onInfo(int what, int extra) {
			if (mOnInfo != null) {
				mOnInfo.onInfo(MediaPlayer.this, what, extra);
			}
		}

		@Override
		public void onPrepared() {
			if (mOnPrepared != null) {
				mOnPrepared.onPrepared(MediaPlayer.this);
			}
		}

		@Override
		public void onCompletion() {
			if (mOnCompletion != null) {
				mOnCompletion.onCompletion(MediaPlayer.this);
			}
		}

		@Override
		public void onError(int what, int extra) {
			// an error left unhandled ends the play, as a player does
			if ((mOnError == null || !mOnError.onError(MediaPlayer.this, what, extra)) && mOnCompletion != null) {
				mOnCompletion.onCompletion(MediaPlayer.this);
			}
		}
	});

	public void setDataSource(String path) {
		mPlayer.setSources(path);
	}

	/** A video cut in segments, played one after another as one. */
	public void setDataSegments(String[] uris, String cacheDir) {
		mPlayer.setSources(uris);
	}

	/** The surface the picture would be drawn on; nothing is drawn. */
	public void setDisplay(SurfaceHolder holder) {
	}

	public void prepareAsync() {
		mPlayer.prepareAsync();
	}

	public void start() {
		mPlayer.start();
	}

	public void pause() {
		mPlayer.pause();
	}

	public void stop() {
		mPlayer.pause();
	}

	public void release() {
		mPlayer.reset();
	}

	public void seekTo(long msec) {
		mPlayer.seekTo(msec);
	}

	public void setPlaybackSpeed(float speed) {
		mPlayer.setSpeed(speed);
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	public long getDuration() {
		return mPlayer.getDuration();
	}

	public long getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPrepared = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletion = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnError = l;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
		mOnBuffering = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
		mOnInfo = l;
	}
}
