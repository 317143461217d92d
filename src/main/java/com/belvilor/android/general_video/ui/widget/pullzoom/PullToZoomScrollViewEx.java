/*
 * Holds one child, a vertical LinearLayout: first the header FrameLayout, second the content given
 * to setScrollContentView. Stretching works only after setHeaderLayoutParams has recorded a
 * positive height. onTouchEvent then grows the header's layout height while the view is scrolled
 * to the top, and on up or cancel puts the recorded height straight back.
 */
package com.belvilor.android.general_video.ui.widget.pullzoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 下拉放大头部的 ScrollView: a header (zoom view behind, header view on top) above the content.
 * Pulling down at the top stretches the header by half the pull, which enlarges the zoom view;
 * letting go restores the header height.
 */
public class PullToZoomScrollViewEx extends ScrollView {

	private final LinearLayout mRootContainer;
	private final FrameLayout mHeaderContainer;
	private View mZoomView;
	private View mHeaderView;
	private int mHeaderHeight;
	private float mStartY = -1;

	public PullToZoomScrollViewEx(Context context) {
		this(context, null);
	}

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRootContainer = new LinearLayout(context);
		mRootContainer.setOrientation(LinearLayout.VERTICAL);
		mHeaderContainer = new FrameLayout(context);
		mRootContainer.addView(mHeaderContainer);
		addView(mRootContainer);
	}

	public void setZoomView(View zoomView) {
		if (mZoomView != null) {
			mHeaderContainer.removeView(mZoomView);
		}
		mZoomView = zoomView;
		// Index 0 puts the zoom view under the header view in the FrameLayout's drawing order.
		mHeaderContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setHeaderView(View headerView) {
		if (mHeaderView != null) {
			mHeaderContainer.removeView(mHeaderView);
		}
		mHeaderView = headerView;
		mHeaderContainer.addView(headerView);
	}

	public void setScrollContentView(View contentView) {
		if (mRootContainer.getChildCount() > 1) {
			// Index 1 is the content slot; index 0 always holds the header.
			mRootContainer.removeViewAt(1);
		}
		mRootContainer.addView(contentView);
	}

	public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
		mHeaderHeight = params.height;
		mHeaderContainer.setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (getScrollY() == 0 && mHeaderHeight > 0) {
					// The start is taken at the first move seen at the top, not at the down, so a
					// pull that begins mid-scroll is measured from the moment the top is reached.
					if (mStartY < 0) {
						mStartY = ev.getY();
					}
					// Half the finger travel: 200px down makes the header 100px taller.
					int pull = (int) ((ev.getY() - mStartY) / 2);
					if (pull > 0) {
						setHeaderHeight(mHeaderHeight + pull);
						// Consuming the move keeps ScrollView from handling it too. Upward or zero
						// pulls fall through to normal scrolling.
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mStartY = -1;
				if (mHeaderHeight > 0) {
					// The height is restored at once, without animation.
					setHeaderHeight(mHeaderHeight);
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = mHeaderContainer.getLayoutParams();
		params.height = height;
		mHeaderContainer.setLayoutParams(params);
	}
}
