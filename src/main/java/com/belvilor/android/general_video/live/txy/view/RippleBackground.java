/*
 * Pulses the layout by scaling it from 1x to 1.4x about its centre every 800 ms, repeating until
 * stopped. isRunning keeps repeated starts from restarting the animation.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

/**
 * 麦位上说话时的波纹: 放大后复原, 循环到停止
 */
public class RippleBackground extends RelativeLayout {

	private boolean isRunning;

	public RippleBackground(Context context) {
		super(context);
	}

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startRippleAnimation() {
		if (!isRunning) {
			ScaleAnimation anim = new ScaleAnimation(1f, 1.4f, 1f, 1.4f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(800);
			anim.setRepeatCount(Animation.INFINITE);
			startAnimation(anim);
			isRunning = true;
		}
	}

	public void stopRippleAnimation() {
		// Clearing the animation returns the view to its normal size.
		clearAnimation();
		isRunning = false;
	}

	public boolean isRippleAnimationRunning() {
		return isRunning;
	}
}
