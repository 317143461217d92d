/*
 * Draws a full light-grey ring, then an orange arc over it that starts at twelve o'clock and
 * sweeps clockwise through progress/max of 360 degrees. setProgress stores both values and
 * invalidates, so the next draw uses them.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度: 灰色底环上按 progress/max 画一段彩色弧
 */
public class ProgressCircleView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	protected int mMax = 100;
	protected int mProgress;

	public ProgressCircleView(Context context) {
		this(context, null);
	}

	public ProgressCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void setProgress(int max, int progress) {
		mMax = max;
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a twelfth of the shorter side, with a minimum of 2 px. A 120x120 view gets
		// 10 px, and its ring is set 10 px in from each edge.
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 12f);
		mPaint.setStrokeWidth(stroke);
		mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mRect, 0, 360, false, mPaint);
		mPaint.setColor(Color.rgb(0xff, 0x7e, 0x00));
		// A max of zero or less draws no arc, which avoids dividing by zero; progress 25 of 100
		// sweeps 90 degrees.
		canvas.drawArc(mRect, -90, mMax <= 0 ? 0 : 360f * mProgress / mMax, false, mPaint);
	}
}
