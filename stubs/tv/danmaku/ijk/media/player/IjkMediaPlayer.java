/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk, served by no registry). It loads no
 * native library and decodes nothing: com.belvilor.android.stubs.StandInPlayer reads the source
 * and reports prepare, info, completion and error as the calls drive it.
 */
package tv.danmaku.ijk.media.player;

import com.belvilor.android.stubs.StandInPlayer;

public class IjkMediaPlayer implements IMediaPlayer {

	/** Nothing native to load in the stand-in. */
	public static void loadLibrariesOnce(Object libLoader) {
	}

	/**
	 * Does nothing here, while ijkplayer's native_profileBegin and native_profileEnd are native
	 * calls.
	 */
	public static void native_profileBegin(String libName) {
	}

	public static void native_profileEnd() {
	}

	private OnPreparedListener mOnPrepared;
	private OnCompletionListener mOnCompletion;
	private OnErrorListener mOnError;
	private OnInfoListener mOnInfo;

	private final StandInPlayer mPlayer = new StandInPlayer(new StandInPlayer.Events() {
		// Buffering percentages are dropped in this stub, while ijkplayer reports them to an
		// OnBufferingUpdateListener.
		@Override
		public void onBuffering(int percent) {
		}

		@Override
		public void onInfo(int what, int extra) {
			if (mOnInfo != null) {
				mOnInfo.onInfo(IjkMediaPlayer.this, what, extra);
			}
		}

		@Override
		public void onPrepared() {
			if (mOnPrepared != null) {
				mOnPrepared.onPrepared(IjkMediaPlayer.this);
			}
		}

		@Override
		public void onCompletion() {
			if (mOnCompletion != null) {
				mOnCompletion.onCompletion(IjkMediaPlayer.this);
			}
		}

		@Override
		public void onError(int what, int extra) {
			if ((mOnError == null || !mOnError.onError(IjkMediaPlayer.this, what, extra)) && mOnCompletion != null) {
				mOnCompletion.onCompletion(IjkMediaPlayer.this);
			}
		}
	});

	public void setDataSource(String path) {
		mPlayer.setSources(path);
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

	public void release() {
		mPlayer.reset();
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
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

	public void setOnInfoListener(OnInfoListener l) {
		mOnInfo = l;
	}
}
