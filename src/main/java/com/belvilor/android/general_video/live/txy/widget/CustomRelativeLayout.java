/*
 * Root layout that works out the soft keyboard's state from the height changes of a window that
 * resizes for it. It reports shown or hidden, plus the keyboard height, to two optional listeners.
 */
package com.belvilor.android.general_video.live.txy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 根布局: 窗口随软键盘缩放时, 由高度变化报告软键盘的弹出/收起和键盘高度
 */
public class CustomRelativeLayout extends RelativeLayout {

	private SoftInputMethodListener mSoftInputMethodListener;
	private OnSizeChangedListener mOnSizeChangedListener;

	public interface SoftInputMethodListener {
		void onSoftChange(boolean show);
	}

	public interface OnSizeChangedListener {
		// 键盘高度, 收起时为 0
		void onSizeChanged(int value);
	}

	public CustomRelativeLayout(Context context) {
		super(context);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSoftInputMethodListener(SoftInputMethodListener listener) {
		mSoftInputMethodListener = listener;
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		mOnSizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 首次布局 (oldh 为 0), 宽度变化 (转屏) 和不到窗口四分之一的高度变化 (如首页的 tab 栏收起) 不是软键盘
		if (oldh == 0 || w != oldw || Math.abs(h - oldh) < getRootView().getHeight() / 4) {
			return;
		}
		// Example: a root height of 1920 gives a threshold of 480. A change from 1800 to 1000
		// passes the test, the layout shrank so the keyboard counts as shown, and 800 is reported
		// as its height.
		boolean show = h < oldh;
		if (mSoftInputMethodListener != null) {
			mSoftInputMethodListener.onSoftChange(show);
		}
		if (mOnSizeChangedListener != null) {
			// A hide reports 0, not the amount the layout grew.
			mOnSizeChangedListener.onSizeChanged(show ? oldh - h : 0);
		}
	}
}
