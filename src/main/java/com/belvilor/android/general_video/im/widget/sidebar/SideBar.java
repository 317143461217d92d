/*
 * A vertical index of 26 letters plus "#", drawn in equal cells down the view. A touch maps its y
 * position to a cell, highlights that letter, shows it in the optional tip view and reports it to
 * the listener. Both only happen when the cell changes. Lifting or cancelling clears the highlight
 * and hides the tip.
 */
package com.belvilor.android.general_video.im.widget.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 好友列表右侧的字母索引条：按住或滑过一个字母时提示它，并告诉监听者
 */
public class SideBar extends View {

	public interface OnLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	/**
	 * The order sets both the drawing position and the touch cell; "#" is last, matching
	 * ImFriend's non-letter group.
	 */
	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnLetterChangedListener mListener;
	private TextView mLetterTip;
	/**
	 * Index of the highlighted cell, or -1 when no finger is down.
	 */
	private int mChoose = -1;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 11 scaled pixels, so the letters follow the user's font size setting.
		mPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnLetterChangedListener(OnLetterChangedListener listener) {
		mListener = listener;
	}

	/** 触摸时在屏幕中间显示当前字母的提示框 */
	public void setLetterTip(TextView letterTip) {
		mLetterTip = letterTip;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For a height of 540, each cell is 540 / 27 = 20 px.
		float cell = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.BLUE : Color.DKGRAY);
			// The baseline sits a quarter cell above the cell's bottom; with 20 px cells, "A" is
			// drawn at y = 15 and "B" at y = 35.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - cell / 4, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// y / height × 27 picks the cell: y = 100 on a 540 px bar gives 5, which is "F". A finger
		// below the bar gives 27 or more and a finger well above it gives a negative index, and
		// both are skipped further down.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			if (mLetterTip != null) {
				mLetterTip.setVisibility(View.GONE);
			}
		} else if (index != mChoose && index >= 0 && index < LETTERS.length) {
			mChoose = index;
			if (mLetterTip != null) {
				mLetterTip.setText(LETTERS[index]);
				mLetterTip.setVisibility(View.VISIBLE);
			}
			if (mListener != null) {
				mListener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
		invalidate();
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}
}
