/*
 * Full-screen kiss gift. The art is a KissEffectView that starts its animation when it reports
 * that it is ready. stop detaches the view first and then stops that animation.
 */
package com.belvilor.android.general_video.live.view;

import android.content.Context;
import android.graphics.Canvas;

import com.belvilor.android.general_video.live.txy.view.KissEffectView;
import com.belvilor.android.general_video.live.txy.view.SeeSeaView;

/**
 * 么么哒礼物的全屏展示: 嘴唇放大成唇印, 再飞出八个 (KissEffectView); 结束时移除, 动画的监听随之清掉
 */
public class LiveKissView extends AbsBigGiftView implements SeeSeaView.HeavyAnimationViewListener {

	private final KissEffectView mKissView;

	public LiveKissView(Context context) {
		super(context, new KissOnce(context));
		// The base constructor inserted the art at index 0, so this child is the effect view.
		mKissView = (KissEffectView) getChildAt(0);
		mKissView.setListener(this);
	}

	@Override
	public void onAnimationReady() {
		mKissView.start();
	}

	@Override
	public void onAnimationComplete() {
	}

	@Override
	public void stop() {
		super.stop();
		mKissView.stop();
	}

	/**
	 * KissEffectView 每次测量到新的大小都重建并重新开始一套动画:
	 * 这里只在第一次得到确定的大小时建一套
	 */
	private static class KissOnce extends KissEffectView {

		private boolean mBuilt;

		KissOnce(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Example: a first pass with AT_MOST only records the size, the first pass with
			// EXACTLY 1080 x 1920 builds the set, and every later pass keeps the set already
			// built.
			if (mBuilt || MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
					|| MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
				setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
				return;
			}
			mBuilt = true;
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Nothing is drawn before the set is built.
			if (mBuilt) {
				super.onDraw(canvas);
			}
		}
	}
}
