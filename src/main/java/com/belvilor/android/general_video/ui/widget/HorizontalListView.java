package com.belvilor.android.general_video.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 横向列表: a RecyclerView that tells its listener when the user drags past the left or right end.
 */
public class HorizontalListView extends RecyclerView {

	public interface OnLoadMoreListener {
		void onLoadLeft();

		void onLoadRight();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private final int mTouchSlop;
	private float mDownX;
	private float mLastX;
	/** 1 when this touch drags on past the right end, -1 past the left end */
	private int mPulled;

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** A drag that goes on at an end tells the listener when the finger lifts; a fling that only arrives there does not. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mPulled = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastX > ev.getX() && mDownX - ev.getX() > mTouchSlop && !canScrollHorizontally(1)) {
				mPulled = 1;
			} else if (mLastX < ev.getX() && ev.getX() - mDownX > mTouchSlop && !canScrollHorizontally(-1)) {
				mPulled = -1;
			}
			mLastX = ev.getX();
			break;
		}
		boolean handled = super.dispatchTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOnLoadMoreListener != null) {
			if (mPulled > 0) {
				mOnLoadMoreListener.onLoadRight();
			} else if (mPulled < 0) {
				mOnLoadMoreListener.onLoadLeft();
			}
		}
		return handled;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}
}
