/*
 * Draws one bitmap at each point of a list and pulses all the copies together. setPointList builds
 * the image views and one shared ScaleAnimation, start runs that animation on every view, and stop
 * recycles the bitmap and removes the views, so calls go setPointList, start, then stop.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.general_video.live.txy.im.model.DrawPoint;

import java.util.List;

public class LiveRandomShowView extends RelativeLayout {

	private ImageView[] views;
	private Bitmap giftBitmap;
	private ScaleAnimation scaleAnim;

	public LiveRandomShowView(Context context) {
		super(context);
	}

	public LiveRandomShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LiveRandomShowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setPointList(List<DrawPoint> pointList, int resId) {
		// A null list leaves existing children untouched; otherwise all children are replaced by
		// one image per point.
		if (pointList != null) {
			removeAllViews();
			views = new ImageView[pointList.size()];
			giftBitmap = BitmapFactory.decodeResource(getResources(), resId);
			ImageView iv;
			RelativeLayout.LayoutParams layoutParam;
			int width = giftBitmap.getWidth();
			int height = giftBitmap.getHeight();
			// Scales between 80% and 100% around each view's center; with reverse mode and
			// infinite repeat, each 800 ms leg shrinks or grows back until the animation is
			// cleared.
			scaleAnim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnim.setInterpolator(new DecelerateInterpolator());
			scaleAnim.setDuration(800l);
			scaleAnim.setFillAfter(true);
			scaleAnim.setRepeatMode(ScaleAnimation.REVERSE);
			scaleAnim.setRepeatCount(Animation.INFINITE);

			for (int i = 0; i < pointList.size(); i++) {
				iv = new ImageView(getContext());
				layoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The margins center the bitmap on the point: a 40x40 bitmap at point (100, 200)
				// gets leftMargin 80 and topMargin 180.
				layoutParam.topMargin = (int) pointList.get(i).y - height / 2;
				layoutParam.leftMargin = (int) pointList.get(i).x - width / 2;
				iv.setLayoutParams(layoutParam);
				iv.setImageBitmap(giftBitmap);
				addView(iv);
				views[i] = iv;
			}
		}
	}

	public void start() {
		if (views != null) {
			for (int i = 0; i < views.length; i++) {
				views[i].startAnimation(scaleAnim);
			}
		}
	}

	public void stop() {
		// Frees the shared bitmap's pixels, then clears the animations and children; setPointList
		// must run again before start can show anything.
		if (giftBitmap != null) {
			if (!giftBitmap.isRecycled()) {
				giftBitmap.recycle();
			}
			giftBitmap = null;
		}

		if (views != null) {
			for (int i = 0; i < views.length; i++) {
				views[i].clearAnimation();
				views[i] = null;
			}
		}
		scaleAnim = null;
		removeAllViews();
	}

}
