/*
 * A vertical LinearLayout whose first child, when clicked, shows or hides all the later children.
 * The click handler is installed in onFinishInflate, so it exists only if the header is there when
 * inflation finishes. Children added later are shown or hidden only on the next toggle.
 */
package com.belvilor.android.general_video.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 可展开的布局: the first child is the header; a click on it shows or hides the other children.
 * Starts closed.
 */
public class ExpandableLayout extends LinearLayout {

	private boolean mOpened;
	private OnClickListener mOnOpenListener;

	public ExpandableLayout(Context context) {
		this(context, null);
	}

	public ExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			getChildAt(0).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The open listener runs after the children are shown, and only on opening,
					// never on closing.
					setOpened(!mOpened);
					if (mOpened && mOnOpenListener != null) {
						mOnOpenListener.onClick(ExpandableLayout.this);
					}
				}
			});
		}
		// This runs even when there are no children, so the opened flag always starts false.
		setOpened(false);
	}

	private void setOpened(boolean opened) {
		mOpened = opened;
		// The loop starts at 1 because index 0 is the header, which always stays visible.
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(opened ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 头部点开时调用
	 */
	public void setOnOpenListener(OnClickListener listener) {
		mOnOpenListener = listener;
	}

	public boolean isOpened() {
		return mOpened;
	}
}
