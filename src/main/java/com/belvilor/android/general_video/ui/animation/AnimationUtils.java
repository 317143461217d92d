/*
 * Builds half-turn rotations about each view's own center, used to flip an indicator and back.
 */
package com.belvilor.android.general_video.ui.animation;

import android.view.animation.RotateAnimation;

public class AnimationUtils {

	/**
	 * 创建从-180度到0度的旋转动画
	 * 
	 * @return the rotate animation
	 */
	public static RotateAnimation createReverseAnimation() {
		RotateAnimation rotateAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		return rotateAnimation;
	}

	/**
	 * 创建从0度到-180度的旋转动画
	 * 
	 * @return the rotate animation
	 */
	public static RotateAnimation createPopAnimation() {
		// This mirrors createReverseAnimation. In Android, negative angles turn counterclockwise,
		// so this turns from 0 to -180 and the other method turns back.
		RotateAnimation rotateAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		return rotateAnimation;
	}
}
