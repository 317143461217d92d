/*
 * Draws twelve gold coins falling down the view. startWaCoinRain runs an animator from 0 to 1
 * whose value drives onDraw through invalidate, and it tells the listener when the run ends.
 */
package com.belvilor.android.general_video.live.txy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;

/**
 * 蛙币雨: 金色的蛙币从上往下落, 持续 duration 毫秒后通知结束
 */
public class Board extends View {

	private static final int COINS = 12;

	private final Paint mCoinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mFallen;
	private ValueAnimator mAnimator;
	private OnRainStopListener mRainStopListener;

	public Board(Context context) {
		super(context);
		mCoinPaint.setColor(0xFFFFC107);
	}

	public void setRainStopListener(OnRainStopListener listener) {
		mRainStopListener = listener;
	}

	/**
	 * A rain that is still running is cancelled with its listeners removed first, so its end never
	 * reaches onRainStop. A duration of zero or less becomes 3000 ms.
	 */
	public void startWaCoinRain(ImExtUserInfo info, long duration) {
		if (mAnimator != null) {
			mAnimator.removeAllListeners();
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(duration > 0 ? duration : 3000);
		mAnimator.addUpdateListener(animation -> {
			mFallen = (Float) animation.getAnimatedValue();
			invalidate();
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mRainStopListener != null) {
					mRainStopListener.onRainStop();
				}
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is a third of a column's width, so coins never overlap. With a width of 720,
		// each column is 60 px and the radius is 20 px.
		float radius = getWidth() / (COINS * 3f);
		for (int i = 0; i < COINS; i++) {
			// Each coin falls the full height twice per run, and the coins are offset by a quarter
			// height in groups of four. Example: at 0.5, coin 1 sits at (1 + 0.25) % 1 = 0.25 of
			// the height.
			float y = ((mFallen * 2 + (i % 4) / 4f) % 1f) * getHeight();
			canvas.drawCircle((i + 0.5f) * getWidth() / COINS, y, radius, mCoinPaint);
		}
	}

	public interface OnRainStopListener {
		void onRainStop();
	}
}
