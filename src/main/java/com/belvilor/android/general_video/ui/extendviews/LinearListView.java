/*
 * Builds one child view per adapter item directly inside this LinearLayout, with no recycling or
 * scrolling of its own. refresh clears all children, then asks the adapter for a fresh view at
 * each position and adds it with layout params, spacing, an optional click handler and an optional
 * divider. The data observer calls refresh on every change or invalidation, and setAdapter and
 * setOnItemClickListener rebuild as well. The divider, colour, spacing, width and footer setters
 * only store values, which take effect on the next rebuild.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 不滚动的列表: lays out every item of its adapter in a row or column (inside a scroll view),
 * with optional dividers or spacing between items, and redraws when the adapter's data changes.
 */
public class LinearListView extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClick(View parent, View view, int position);
	}

	private ListAdapter mAdapter;
	private OnItemClickListener mOnItemClickListener;
	private int mDivider;
	private int mDividerColor;
	private int mSpacing;
	private int mItemWidth;
	/** 最后一项后面是否也画分割线 */
	private boolean mFooterEnabled = true;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refresh();
		}

		@Override
		public void onInvalidated() {
			refresh();
		}
	};

	public LinearListView(Context context) {
		super(context);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		refresh();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
		refresh();
	}

	/** 分割线粗细(px) */
	public void setDivider(int divider) {
		mDivider = divider;
	}

	public void setDividerColor(int color) {
		mDividerColor = color;
	}

	/** 相邻两项之间的间距(px) */
	public void setSpacing(int spacing) {
		mSpacing = spacing;
	}

	public void setItemWidth(int width) {
		mItemWidth = width;
	}

	public void setFooterEnabled(boolean enabled) {
		mFooterEnabled = enabled;
	}

	private void refresh() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		boolean horizontal = getOrientation() == HORIZONTAL;
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			final View item = mAdapter.getView(i, null, this);
			// Example: a vertical list with mItemWidth 0 gets MATCH_PARENT by WRAP_CONTENT, and a
			// horizontal one gets WRAP_CONTENT. A positive mItemWidth such as 200 fixes every item
			// at 200 px in either orientation.
			LayoutParams lp = new LayoutParams(mItemWidth > 0 ? mItemWidth
					: horizontal ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The first item gets no leading margin, so spacing only falls between items. When
			// there are dividers, it sits after the previous item's divider.
			if (i > 0) {
				if (horizontal) {
					lp.leftMargin = mSpacing;
				} else {
					lp.topMargin = mSpacing;
				}
			}
			addView(item, lp);
			// without an item listener a row keeps the click its adapter gave it
			if (mOnItemClickListener != null) {
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mOnItemClickListener.onItemClick(LinearListView.this, item, position);
					}
				});
			}
			// Example with three items and mDivider 1: with the footer on, the children are item,
			// line, item, line, item, line (six). With the footer off, the last line is dropped
			// (five). mDivider 0 adds no dividers.
			if (mDivider > 0 && (i < count - 1 || mFooterEnabled)) {
				View divider = new View(getContext());
				divider.setBackgroundColor(mDividerColor);
				addView(divider, horizontal ? new LayoutParams(mDivider, LayoutParams.MATCH_PARENT)
						: new LayoutParams(LayoutParams.MATCH_PARENT, mDivider));
			}
		}
	}
}
