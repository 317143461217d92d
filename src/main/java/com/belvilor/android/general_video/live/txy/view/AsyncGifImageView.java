/*
 * Shows an image loaded from a local file or a url, calls the listener's onStart, and posts a stop
 * that runs after times seconds and calls onStop. start always stops any earlier run first, so the
 * previous listener gets onStop before the new one starts.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;

/**
 * 异步加载的表情图: 取到图后显示, 播放 times 遍 (每遍一秒) 后停止
 */
public class AsyncGifImageView extends ImageView {

	private static final long ONE_TIME_MS = 1000;

	private GifDisplayListener mListener;
	private final Runnable mStopRunnable = new Runnable() {
		@Override
		public void run() {
			stop();
		}
	};

	public AsyncGifImageView(Context context) {
		super(context);
	}

	public AsyncGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param localPath 已下载到本地的图, 有时先用它; 可为 null
	 */
	public void start(String url, int times, String localPath, GifDisplayListener listener) {
		stop();
		mListener = listener;
		if (localPath != null) {
			ImageLoaderUtil.loadImageFromDisk(localPath, this);
		} else {
			ImageLoaderUtil.loadImage(url, this);
		}
		if (mListener != null) {
			mListener.onStart();
		}
		// A times value below 1 still gives one second; times 3 stops after 3000 ms.
		postDelayed(mStopRunnable, Math.max(times, 1) * ONE_TIME_MS);
	}

	public void stop() {
		removeCallbacks(mStopRunnable);
		// The listener is cleared before onStop is called, so repeated stop calls fire onStop at
		// most once per start.
		GifDisplayListener listener = mListener;
		mListener = null;
		if (listener != null) {
			listener.onStop();
		}
	}

	public interface GifDisplayListener {
		void onStart();

		void onStop();
	}
}
