/*
 * A toggle drawn entirely in onDraw: a rounded track, green or light grey, with a white knob at
 * its right or left end. The view is its own click listener, so a tap goes onClick, then
 * setChecked, then setCheckedNoCallback (store and redraw), then the listener.
 * setCheckedNoCallback changes only the stored state and the drawing, and notifies nobody.
 */
package com.belvilor.android.general_video.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮: a tap flips the state and tells the listener; setCheckedNoCallback only shows a state.
 */
public class SlipButton extends View implements View.OnClickListener {

	public interface OnChangedListener {
		void onChanged(View view, boolean checkState);
	}

	private boolean mChecked;
	private OnChangedListener mOnChangedListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SlipButton(Context context) {
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A later setOnClickListener call by a caller replaces this one, and taps then stop
		// toggling.
		setOnClickListener(this);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		mOnChangedListener = listener;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		setCheckedNoCallback(checked);
		if (mOnChangedListener != null) {
			mOnChangedListener.onChanged(this, checked);
		}
	}

	public void setCheckedNoCallback(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	@Override
	public void onClick(View v) {
		setChecked(!mChecked);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		mRect.set(0, 0, w, h);
		mPaint.setColor(mChecked ? Color.rgb(0x4c, 0xd9, 0x64) : Color.LTGRAY);
		// A corner radius of h/2 turns both ends into semicircles at any width.
		canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
		mPaint.setColor(Color.WHITE);
		// The knob centre sits h/2 in from the chosen end, with a radius 2px under half the
		// height. For example, a 100x40 view that is checked draws the knob at (80,20) with radius
		// 18.
		canvas.drawCircle(mChecked ? w - h / 2 : h / 2, h / 2, h / 2 - 2, mPaint);
	}
}
