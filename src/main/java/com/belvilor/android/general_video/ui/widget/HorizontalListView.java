/*
 * Watches its own scroll events and calls onLoadRight or onLoadLeft on a scroll step after which
 * no more horizontal scrolling is possible in that direction.
 */
package com.belvilor.android.general_video.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 横向列表: a RecyclerView that tells its listener when the user drags past the left or right end.
 */
public class HorizontalListView extends RecyclerView {

	public interface OnLoadMoreListener {
		void onLoadLeft();

		void onLoadRight();
	}

	private OnLoadMoreListener mOnLoadMoreListener;

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (mOnLoadMoreListener == null) {
					return;
				}
				// A positive dx is a rightward step; the callback fires on the step that reaches
				// the right end, because scrolling is no longer possible once the list is there.
				if (dx > 0 && !canScrollHorizontally(1)) {
					mOnLoadMoreListener.onLoadRight();
				} else if (dx < 0 && !canScrollHorizontally(-1)) {
					mOnLoadMoreListener.onLoadLeft();
				}
			}
		});
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}
}
