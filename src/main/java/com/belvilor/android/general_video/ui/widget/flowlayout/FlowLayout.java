/*
 * Measuring and layout run the same line-breaking pass over visible children, each child counted
 * at its measured size plus margins. A child moves to a new line when it would overflow the inner
 * width, unless it is first on its line. Children past mMaxLines are dropped: measuring stops
 * there, and layout gives them empty bounds. The generateLayoutParams overrides give every child
 * MarginLayoutParams, which both passes cast to. The two passes must break lines alike, or the
 * measured height will not match where the children land.
 */
package com.belvilor.android.general_video.ui.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局: children are placed left to right and wrap to a new line when the width runs out.
 */
public class FlowLayout extends ViewGroup {

	/** 最多显示的行数, 之后的子视图不显示 */
	private int mMaxLines = Integer.MAX_VALUE;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxLines(int maxLines) {
		mMaxLines = maxLines;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This inner width has no meaning under UNSPECIFIED, so wrapping is turned off then and
		// all children stay on one line.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int lineWidth = 0, lineHeight = 0, width = 0, height = 0, lines = 1;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// lineWidth > 0 puts a child wider than the whole row alone on its line, rather than
			// after an empty line. Example: maxWidth 300, line at 200, child 150 gives 350 > 300,
			// so the child wraps.
			if (bounded && lineWidth > 0 && lineWidth + cw > maxWidth) {
				// Breaking here leaves the last allowed line in lineWidth and lineHeight, added
				// after the loop. The overflowing child and all later ones add nothing.
				if (++lines > mMaxLines) {
					break;
				}
				width = Math.max(width, lineWidth);
				height += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
		width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		// resolveSize caps the size at an AT_MOST limit and takes the given size under EXACTLY.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int right = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0, lines = 1;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x > getPaddingLeft() && x + cw > right) {
				lines++;
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			// Children past the last allowed line get empty bounds at the origin, so they cover no
			// area.
			if (lines > mMaxLines) {
				child.layout(0, 0, 0, 0);
				continue;
			}
			child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
					y + lp.topMargin + child.getMeasuredHeight());
			x += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// When this returns false, addView converts the params through
		// generateLayoutParams(LayoutParams), so the MarginLayoutParams casts hold.
		return p instanceof MarginLayoutParams;
	}
}
