/*
 * Draws a background strip and a car bitmap whose horizontal place follows an animated progress
 * from 0 to 1 over totalDuration. Each animation update stores the progress and invalidates, and
 * onDraw asks masterPos where to put the car.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * 进场特效的画面: 背景是竖直居中的一条 (高为宽的 38/360, 如个人页的进场特效), 座驾在 settlePreRat 的时间里从右边驶到 settlePos,
 * 停留 settleDurationRat 的时间, 余下的时间驶出左边
 */
public class EnterView extends View {

	private final Bitmap mBg;
	private final Bitmap mMaster;
	private final float mSettlePos;
	private final float mSettleDurationRat;
	private final float mSettlePreRat;
	private float mProgress;
	private ValueAnimator mAnimator;

	public EnterView(Context context, long totalDuration, Bitmap master, Bitmap bg, float settlePos, float settleDurationRat, float settlePreRat) {
		super(context);
		mBg = bg;
		mMaster = master;
		mSettlePos = settlePos;
		mSettleDurationRat = settleDurationRat;
		mSettlePreRat = settlePreRat;
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(totalDuration);
		mAnimator.addUpdateListener(animation -> {
			mProgress = (Float) animation.getAnimatedValue();
			invalidate();
		});
	}

	public void start() {
		mAnimator.start();
	}

	public void release() {
		mAnimator.cancel();
		mAnimator.removeAllUpdateListeners();
	}

	/**
	 * 座驾左边的位置 (宽度的比例): 驶入、停留、驶出
	 */
	private float masterPos() {
		float settleEnd = mSettlePreRat + mSettleDurationRat;
		if (mProgress < mSettlePreRat) {
			// Entering: at progress 0 the car's left edge is at 1, the view's right edge, and it
			// reaches settlePos at settlePreRat; with settlePos 0.2 and settlePreRat 0.25,
			// progress 0.125 gives 1 - 0.8 * 0.5 = 0.6.
			return 1f - (1f - mSettlePos) * mProgress / mSettlePreRat;
		} else if (mProgress <= settleEnd || settleEnd >= 1f) {
			return mSettlePos;
		}
		// Leaving: moves from settlePos to -1, one width past the left edge, over the rest of the
		// progress; with settlePos 0.2 and settle end 0.75, progress 0.875 gives 0.2 - 1.2 * 0.5 =
		// -0.4.
		return mSettlePos - (mSettlePos + 1f) * (mProgress - settleEnd) / (1f - settleEnd);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The strip is 38 px high on a 360 px wide view; the background is scaled into that
		// rectangle, while the car is drawn at its own size and centred vertically.
		int height = getWidth() * 38 / 360;
		int top = (getHeight() - height) / 2;
		canvas.drawBitmap(mBg, null, new Rect(0, top, getWidth(), top + height), null);
		canvas.drawBitmap(mMaster, masterPos() * getWidth(), (getHeight() - mMaster.getHeight()) / 2f, null);
	}
}
