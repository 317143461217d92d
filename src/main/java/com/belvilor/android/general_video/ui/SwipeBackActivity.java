/*
 * Closes the page on a rightward swipe that starts at the left edge, checking every touch before
 * normal dispatch. On a 1080-pixel-wide screen the swipe must start within 54 pixels and travel
 * more than 360.
 */
package com.belvilor.android.general_video.ui;

import android.view.MotionEvent;

/**
 * 从屏幕左边缘向右滑动超过屏幕宽度的三分之一时关闭页面。
 */
public abstract class SwipeBackActivity extends BaseActivity {

	/**
	 * A negative value means no edge swipe is being tracked.
	 */
	private float mDownX = -1;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int width = getResources().getDisplayMetrics().widthPixels;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// 只有从左边缘 (宽度的 1/20 内) 开始的滑动才算返回手势
				mDownX = ev.getX() <= width / 20f ? ev.getX() : -1;
				break;
			case MotionEvent.ACTION_UP:
				if (mDownX >= 0 && ev.getX() - mDownX > width / 3f) {
					mDownX = -1;
					finish();
					return true;
				}
				mDownX = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				mDownX = -1;
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
