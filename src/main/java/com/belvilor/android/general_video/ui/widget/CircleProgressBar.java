/*
 * A thin subclass of ProgressCircleView that exposes its progress and maximum and lets callers set
 * progress alone.
 */
package com.belvilor.android.general_video.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.belvilor.android.general_video.ui.extendviews.ProgressCircleView;

/**
 * 圆环进度条, 最大值 100
 */
public class CircleProgressBar extends ProgressCircleView {

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getProgress() {
		return mProgress;
	}

	public int getMaxProgress() {
		return mMax;
	}

	public void setProgress(int progress) {
		// The current maximum is kept and only the progress value changes.
		setProgress(mMax, progress);
	}
}
