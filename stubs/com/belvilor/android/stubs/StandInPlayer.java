/*
 * The common part of the player stand-ins (Vitamio's io.vov.vitamio and ijk's tv.danmaku.ijk, which
 * no registry serves). It decodes nothing: it reads its sources (http(s) urls, file urls or paths)
 * on a worker thread, takes their length from their size (one second per KB, as the server
 * stand-in writes its media files), and reports buffering, prepare, info, completion and error on
 * the main thread as its calls drive it. A stream of unknown size is live: it never completes.
 */
package com.belvilor.android.stubs;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StandInPlayer {

	public static final int INFO_RENDERING_START = 3;
	public static final int INFO_BUFFERING_START = 701;
	public static final int INFO_BUFFERING_END = 702;
	public static final int ERROR_UNKNOWN = 1;
	public static final int ERROR_IO = -1004;

	/** What the stand-in reports, always on the main thread. */
	public interface Events {
		void onBuffering(int percent);

		void onInfo(int what, int extra);

		void onPrepared();

		void onCompletion();

		void onError(int what, int extra);
	}

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final Events mEvents;
	private String[] mSources;
	/** Bumped by every reset, so a load or an end from an earlier source is dropped. */
	private int mGeneration;
	private boolean mPrepared, mPlaying, mLive, mRendered;
	/** Length in ms, 0 for a live stream. */
	private long mDuration;
	private long mPosition, mStartedAt;
	private float mSpeed = 1f;

	private final Runnable mEnd = new Runnable() {
		@Override
		public void run() {
			mPosition = mDuration;
			mPlaying = false;
			mEvents.onCompletion();
		}
	};

	public StandInPlayer(Events events) {
		mEvents = events;
	}

	public void setSources(String... sources) {
		reset();
		mSources = sources;
	}

	public void prepareAsync() {
		final int generation = mGeneration;
		final String[] sources = mSources;
		if (sources == null || sources.length == 0) {
			post(generation, new Runnable() {
				public void run() {
					mEvents.onError(ERROR_UNKNOWN, 0);
				}
			});
			return;
		}
		mEvents.onInfo(INFO_BUFFERING_START, 0);
		new Thread("stand-in player") {
			@Override
			public void run() {
				long bytes = 0;
				boolean live = false;
				try {
					for (int i = 0; i < sources.length; i++) {
						long size = load(sources[i]);
						if (size < 0) {
							live = true;
							break;
						}
						bytes += size;
						final int percent = (i + 1) * 100 / sources.length;
						post(generation, new Runnable() {
							public void run() {
								mEvents.onBuffering(percent);
							}
						});
					}
				} catch (Exception e) {
					post(generation, new Runnable() {
						public void run() {
							mEvents.onError(ERROR_UNKNOWN, ERROR_IO);
						}
					});
					return;
				}
				final long duration = bytes * 1000 / 1024;
				final boolean isLive = live;
				post(generation, new Runnable() {
					public void run() {
						mDuration = isLive ? 0 : duration;
						mLive = isLive;
						mPrepared = true;
						mEvents.onPrepared();
						mEvents.onInfo(INFO_BUFFERING_END, 0);
					}
				});
			}
		}.start();
	}

	/** The source's size in bytes, -1 for a stream of unknown size; throws when it can't be had. */
	private static long load(String source) throws Exception {
		if (source.startsWith("http://") || source.startsWith("https://")) {
			HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			try {
				if (conn.getResponseCode() >= 400) {
					throw new java.io.IOException("http " + conn.getResponseCode());
				}
				long length = conn.getContentLengthLong();
				if (length < 0) {
					return -1;
				}
				InputStream in = conn.getInputStream();
				byte[] buf = new byte[8192];
				long n = 0;
				for (int r; (r = in.read(buf)) > 0; ) {
					n += r;
				}
				in.close();
				return n;
			} finally {
				conn.disconnect();
			}
		}
		File file = new File(source.startsWith("file://") ? source.substring("file://".length()) : source);
		if (!file.isFile()) {
			throw new java.io.FileNotFoundException(source);
		}
		return file.length();
	}

	private void post(final int generation, final Runnable r) {
		mMain.post(new Runnable() {
			public void run() {
				if (generation == mGeneration) {
					r.run();
				}
			}
		});
	}

	public void start() {
		if (!mPrepared || mPlaying) {
			return;
		}
		if (!mLive && mPosition >= mDuration) {
			mPosition = 0;
		}
		mPlaying = true;
		mStartedAt = SystemClock.uptimeMillis();
		if (!mRendered) {
			mRendered = true;
			mEvents.onInfo(INFO_RENDERING_START, 0);
		}
		scheduleEnd();
	}

	public void pause() {
		if (mPlaying) {
			mPosition = getCurrentPosition();
			mPlaying = false;
			mMain.removeCallbacks(mEnd);
		}
	}

	public void seekTo(long msec) {
		if (mLive) {
			return;
		}
		mPosition = Math.max(0, Math.min(msec, mDuration));
		mStartedAt = SystemClock.uptimeMillis();
		scheduleEnd();
	}

	public void setSpeed(float speed) {
		mPosition = getCurrentPosition();
		mStartedAt = SystemClock.uptimeMillis();
		mSpeed = speed;
		scheduleEnd();
	}

	private void scheduleEnd() {
		mMain.removeCallbacks(mEnd);
		if (mPlaying && !mLive) {
			mMain.postDelayed(mEnd, (long) ((mDuration - mPosition) / mSpeed));
		}
	}

	/** Drops the source and every pending report. */
	public void reset() {
		mGeneration++;
		mMain.removeCallbacks(mEnd);
		mPrepared = mPlaying = mLive = mRendered = false;
		mDuration = mPosition = 0;
		mSources = null;
	}

	public boolean isPrepared() {
		return mPrepared;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public long getDuration() {
		return mDuration;
	}

	public long getCurrentPosition() {
		if (!mPlaying) {
			return mPosition;
		}
		long pos = mPosition + (long) ((SystemClock.uptimeMillis() - mStartedAt) * mSpeed);
		return mLive ? pos : Math.min(pos, mDuration);
	}
}
