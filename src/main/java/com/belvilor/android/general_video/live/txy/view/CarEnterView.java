/*
 * Slides a fixed car image across itself over the given duration: the animated value runs from 1
 * to -1 and is multiplied by the view's width, so the image moves from one full width to the right
 * to one full width to the left. release cancels the animation and drops its listener.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.widget.ImageView;

import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.general_video.R;

/**
 * 坐骑进场: 座驾 (占位图) 在 duration 毫秒内从右驶到左
 */
public class CarEnterView extends ImageView {

	private ValueAnimator mAnimator;

	public CarEnterView(Context context, long duration) {
		super(context);
		setImageResource(R.drawable.live_car_enter);
		setScaleType(ScaleType.CENTER);
		mAnimator = ValueAnimator.ofFloat(1f, -1f);
		mAnimator.setDuration(duration);
		mAnimator.addUpdateListener(animation -> setTranslationX((Float) animation.getAnimatedValue() * getWidth()));
	}

	public void start() {
		mAnimator.start();
	}

	public void release() {
		mAnimator.cancel();
		mAnimator.removeAllUpdateListeners();
	}
}
