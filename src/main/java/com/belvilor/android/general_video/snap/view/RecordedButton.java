/*
 * A round hold-to-record button. Touch down, up and cancel are forwarded to an OnGestureListener,
 * and onDraw paints a filled red circle inside a white arc whose sweep is progress/max of a full
 * turn, starting at the top. Callers set max and then push progress while recording; each setter
 * invalidates the view so the arc is redrawn.
 */
package com.belvilor.android.general_video.snap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 按住录制的圆形按钮: 按下和抬起交给手势监听, 外圈按 progress/max 画出已录制的部分
 */
public class RecordedButton extends View {

	public interface OnGestureListener {
		void onDown();

		void onUp();
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArc = new RectF();
	private int mMax = 1;
	private int mProgress;
	private OnGestureListener mListener;

	public RecordedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 72 dp minimum is converted to pixels; onMeasure falls back to it when the parent
		// leaves the size open.
		setMinimumWidth((int) (72 * getResources().getDisplayMetrics().density));
		setMinimumHeight(getMinimumWidth());
	}

	public void setMax(int max) {
		// Clamped to at least 1 so the sweep division in onDraw never divides by zero.
		mMax = Math.max(1, max);
		invalidate();
	}

	public void setProgress(int progress) {
		// Capped at max so the arc never draws past a full circle.
		mProgress = Math.min(progress, mMax);
		invalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	public void setOnGestureListener(OnGestureListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mListener != null) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				mListener.onDown();
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				// CANCEL is handled like UP, so the listener also hears the end of a gesture that
				// the system takes away.
				mListener.onUp();
			}
		}
		// Every event is consumed, even with no listener, so the view keeps receiving the rest of
		// the gesture after ACTION_DOWN.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getMinimumWidth(), widthMeasureSpec), getDefaultSize(getMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a twelfth of the width. At 144 px wide it is 12 px, the filled circle's
		// radius is 72 - 24 = 48, and the arc's rect is inset 12 px on each side.
		float stroke = getWidth() / 12f;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.RED);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - stroke * 2, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.WHITE);
		mArc.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		// -90 degrees starts the arc at twelve o'clock; progress 30 of max 60 sweeps 180 degrees
		// clockwise.
		canvas.drawArc(mArc, -90, 360f * mProgress / mMax, false, mPaint);
	}
}
