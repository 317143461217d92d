/*
 * Animates fourteen firefly bitmaps along fixed Bezier paths over the view. Construction decodes
 * the drawable, converts hard-coded dp coordinates to pixels and builds one Path per firefly. It
 * then wires a ValueAnimator to each path that turns elapsed distance into an x,y pair in
 * fireflyCurPos. onDraw reads those pairs and scales the bitmap into a rectangle ending at each
 * point, but only while flyAll is set by start() and cleared by stop(). Only some update listeners
 * request a redraw; the others' positions appear with the redraws those trigger, since all
 * animators run at once.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.general_video.R;

public class FireflyView extends View {

	/**
	 * Decoded once in initRes and shared by all fourteen fireflies; its size sets both srcRect and
	 * the drawn size of every firefly.
	 */
	private Bitmap fireflyBitmap;
	/**
	 * Placeholder until initRes overwrites it with the display density, which turns every dp
	 * coordinate below into pixels.
	 */
	private float density = 2;
	/**
	 * Scale from bitmap pixels to drawn pixels, set to density / 2 in initRes; at density 3 a 20
	 * px wide bitmap draws 30 px wide.
	 */
	private float realScale = 1.5f;
	/**
	 * Destination rectangles, one per firefly, rewritten in place each frame so onDraw allocates
	 * nothing.
	 */
	private Rect[] curRect;
	private Rect srcRect;
	/**
	 * Sized with the literal 14, which must stay equal to FIREFLY_COUNT, as must the two arrays
	 * below and the loops that count to 14.
	 */
	private Path[] paths = new Path[14];
	PathMeasure[] pathMeasures = new PathMeasure[14];
	/**
	 * Pixel position of each firefly on its path, [i][0] = x and [i][1] = y, written by the update
	 * listeners and read by onDraw; entries stay 0,0 until a listener writes them.
	 */
	float[][] fireflyCurPos = new float[14][2];
	private SeeSeaView.HeavyAnimationViewListener animationListener;
    private static final int FIREFLY_COUNT = 14;
    /**
     * Gates drawing; false by default, so nothing is drawn before start() or after stop().
     */
    private boolean flyAll;

	/**
	 * Index i drives the firefly on paths[i]; initRect fills every slot and destroy() sets every
	 * slot back to null.
	 */
	private ValueAnimator[] fireFly1Anim = new ValueAnimator[FIREFLY_COUNT];
	/**
	 * Start of each path in pixels, which also anchors each initial rectangle.
	 */
	private Point[] startPoints = new Point[FIREFLY_COUNT];

	public FireflyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRes();
	}

	public FireflyView(Context context) {
		super(context);
		initRes();
	}

	/**
	 * Order matters: density must be known before the start points are scaled, the start points
	 * before the paths that begin at them, and the paths before initRect measures them.
	 */
	private void initRes() {
		fireflyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.firefly);
		curRect = new Rect[FIREFLY_COUNT];
		density = getResources().getDisplayMetrics().density;
		realScale = density / 2.0f;

		// Each coordinate is in dp and the cast truncates to whole pixels, e.g. at density 2.625
		// the x of 30 dp becomes 78.75, stored as 78.
		startPoints[0] = new Point((int) (density * 30), (int) (density * 185));
		startPoints[1] = new Point((int) (density * 60), (int) (density * 160));
		startPoints[2] = new Point((int) (density * 80), (int) (density * 222));
		startPoints[3] = new Point((int) (density * 280), (int) (density * 380));
		startPoints[4] = new Point((int) (density * 290), (int) (density * 320));
		startPoints[5] = new Point((int) (density * 310), (int) (density * 350));
		startPoints[6] = new Point((int) (density * 50), (int) (density * 230));
		startPoints[7] = new Point((int) (density * 70), (int) (density * 210));
		startPoints[8] = new Point((int) (density * 120), (int) (density * 245));
		startPoints[9] = new Point((int) (density * 272), (int) (density * 310));
		startPoints[10] = new Point((int) (density * 306), (int) (density * 338));
		startPoints[11] = new Point((int) (density * 345), (int) (density * 370));
		startPoints[12] = new Point((int) (density * 150), (int) (density * 300));
		startPoints[13] = new Point((int) (density * 160), (int) (density * 280));
		preparePath();
		initRect();
	}

	/**
	 * Every path has exactly one moveTo, so it is a single contour that PathMeasure measures
	 * whole; several curves end at their own start point, so that firefly finishes where it began.
	 */
	private void preparePath() {
		paths[0] = new Path();
		paths[0].reset();
		paths[0].moveTo(startPoints[0].x, startPoints[0].y);
		// With density 2 this curve runs from 60,370 through controls at 280,370 and 280,570 to
		// end at 40,570.
		paths[0].cubicTo((int) (density * 140), (int) (density * 185), (int) (density * 140), (int) (density * 285), (int) (density * 20), (int) (density * 285));
		// Uses the start point as the second control, pulling the curve back toward it before
		// ending at 280,185 dp.
		paths[0].cubicTo((int) (density * 20), (int) (density * 285), startPoints[0].x, startPoints[0].y, (int) (density * 280), (int) (density * 185));
		paths[0].quadTo((int) (density * 280), (int) (density * 185), (int) (density * 280), (int) (density * 333));

		paths[1] = new Path();
		paths[1].reset();
		paths[1].moveTo(startPoints[1].x, startPoints[1].y);
		paths[1].cubicTo((int) (density * 190), (int) (density * 160), (int) (density * 190), (int) (density * 340), (int) (density * 330), (int) (density * 340));

		paths[2] = new Path();
		paths[2].reset();
		paths[2].moveTo(startPoints[2].x, startPoints[2].y);
		paths[2].cubicTo((int) (density * 140), (int) (density * 285), (int) (density * 80), (int) (density * 345), (int) (density * 20), (int) (density * 285));
		// The control equals the segment's first point, so this draws a straight return to the
		// start point.
		paths[2].quadTo((int) (density * 20), (int) (density * 285), startPoints[2].x, startPoints[2].y);

		paths[3] = new Path();
		paths[3].reset();
		paths[3].moveTo(startPoints[3].x, startPoints[3].y);
		paths[3].cubicTo((int) (density * 280), (int) (density * 190), (int) (density * 110), (int) (density * 380), startPoints[3].x, startPoints[3].y);
		paths[3].quadTo(startPoints[3].x, startPoints[3].y, (int) (density * 280), (int) (density * 326));

		paths[4] = new Path();
		paths[4].reset();
		paths[4].moveTo(startPoints[4].x, startPoints[4].y);
		paths[4].cubicTo((int) (density * 240), (int) (density * 255), (int) (density * 170), (int) (density * 175), (int) (density * 60), (int) (density * 325));
		paths[4].quadTo((int) (density * 60), (int) (density * 325), startPoints[4].x, startPoints[4].y);

		paths[5] = new Path();
		paths[5].reset();
		paths[5].moveTo(startPoints[5].x, startPoints[5].y);
		paths[5].cubicTo((int) (density * 310), (int) (density * 190), (int) (density * 100), (int) (density * 350), startPoints[5].x, startPoints[5].y);
		paths[5].cubicTo(startPoints[5].x, startPoints[5].y, (int) (density * 310), (int) (density * 180), (int) (density * 60), (int) (density * 180));

		paths[6] = new Path();
		paths[6].reset();
		paths[6].moveTo(startPoints[6].x, startPoints[6].y);
		paths[6].cubicTo((int) (density * 230), (int) (density * 80), (int) (density * 230), (int) (density * 350), startPoints[6].x, startPoints[6].y);

		paths[7] = new Path();
		paths[7].reset();
		paths[7].moveTo(startPoints[7].x, startPoints[7].y);
		paths[7].cubicTo((int) (density * 170), (int) (density * 150), (int) (density * 170), (int) (density * 260), startPoints[7].x, startPoints[7].y);
		paths[7].cubicTo(startPoints[7].x, startPoints[7].y, (int) (density * 200), (int) (density * 210), (int) (density * 200), (int) (density * 320));

		paths[8] = new Path();
		paths[8].reset();
		paths[8].moveTo(startPoints[8].x, startPoints[8].y);
		paths[8].cubicTo((int) (density * 40), (int) (density * 165), (int) (density * 120), (int) (density * 85), (int) (density * 200), (int) (density * 165));
		paths[8].quadTo((int) (density * 200), (int) (density * 165), startPoints[8].x, startPoints[8].y);

		paths[9] = new Path();
		paths[9].reset();
		paths[9].moveTo(startPoints[9].x, startPoints[9].y);
		paths[9].cubicTo((int) (density * 30), (int) (density * 200), (int) (density * 30), (int) (density * 420), startPoints[9].x, startPoints[9].y);

		paths[10] = new Path();
		paths[10].reset();
		paths[10].moveTo(startPoints[10].x, startPoints[10].y);
		paths[10].cubicTo((int) (density * 125), (int) (density * 190), (int) (density * 125), (int) (density * 370), startPoints[10].x, startPoints[10].y);

		paths[11] = new Path();
		paths[11].reset();
		paths[11].moveTo(startPoints[11].x, startPoints[11].y);
		paths[11].cubicTo((int) (density * 160), (int) (density * 370), (int) (density * 160), (int) (density * 150), (int) (density * 300), (int) (density * 270));
		paths[11].quadTo((int) (density * 300), (int) (density * 270), (int) (density * 90), (int) (density * 240));

		paths[12] = new Path();
		paths[12].reset();
		paths[12].moveTo(startPoints[12].x, startPoints[12].y);
		paths[12].cubicTo((int) (density * 40), (int) (density * 230), (int) (density * 120), (int) (density * 160), (int) (density * 160), (int) (density * 230));
		paths[12].quadTo((int) (density * 160), (int) (density * 230), startPoints[12].x, startPoints[12].y);

		paths[13] = new Path();
		paths[13].reset();
		paths[13].moveTo(startPoints[13].x, startPoints[13].y);
		paths[13].cubicTo((int) (density * 110), (int) (density * 215), (int) (density * 30), (int) (density * 215), (int) (density * 30), (int) (density * 215));
		paths[13].quadTo((int) (density * 30), (int) (density * 215), startPoints[13].x, startPoints[13].y);
	}

	/**
	 * Must run after preparePath, since it measures the paths; builds one PathMeasure and one
	 * animator per firefly but starts none of them.
	 */
	private void initRect() {
		srcRect = new Rect(0, 0, fireflyBitmap.getWidth(), fireflyBitmap.getHeight());

		for (int i = 0; i < 14; i++) {
			// Places the scaled bitmap's bottom-right corner on the start point, the same
			// anchoring onDraw uses for moving positions.
			curRect[i] = new Rect(startPoints[i].x - (int) (fireflyBitmap.getWidth() * realScale), startPoints[i].y - (int) (fireflyBitmap.getHeight() * realScale), startPoints[i].x, startPoints[i].y);
		}
		pathMeasures[0] = new PathMeasure();
		// With forceClosed false the path is measured as drawn, so paths that do not end at their
		// start gain no extra closing segment.
		pathMeasures[0].setPath(paths[0], false);
		// Animates distance along the curve in pixels rather than a fraction, so getPosTan takes
		// the value directly; with the default accelerate-decelerate timing, a 600 px path at 2000
		// ms of 4000 sits at 300 px.
		fireFly1Anim[0] = ValueAnimator.ofFloat(0, pathMeasures[0].getLength());
		fireFly1Anim[0].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// Writes x,y into fireflyCurPos[0] in place; this listener requests no redraw, so
				// the new point shows on the next frame another listener invalidates.
				pathMeasures[0].getPosTan(value, fireflyCurPos[0], null);
			}
		});
		fireFly1Anim[0].setDuration(6000);

		pathMeasures[1] = new PathMeasure();
		pathMeasures[1].setPath(paths[1], false);
		fireFly1Anim[1] = ValueAnimator.ofFloat(0, pathMeasures[1].getLength());
		fireFly1Anim[1].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				pathMeasures[1].getPosTan(value, fireflyCurPos[1], null);
				// Each redraw posted here or by another invalidating listener repaints all
				// fireflies, because onDraw draws every entry of fireflyCurPos.
				postInvalidate();
			}
		});
		fireFly1Anim[1].setDuration(4000);

		pathMeasures[2] = new PathMeasure();
		pathMeasures[2].setPath(paths[2], false);
		fireFly1Anim[2] = ValueAnimator.ofFloat(0, pathMeasures[2].getLength());
		fireFly1Anim[2].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				pathMeasures[2].getPosTan(value, fireflyCurPos[2], null);
			}
		});
		fireFly1Anim[2].setDuration(4000);
		// One repeat makes this firefly travel its path twice, 8000 ms in total, starting again
		// from distance 0.
		fireFly1Anim[2].setRepeatCount(1);

		pathMeasures[3] = new PathMeasure();
		pathMeasures[3].setPath(paths[3], false);
		fireFly1Anim[3] = ValueAnimator.ofFloat(0, pathMeasures[3].getLength());
		fireFly1Anim[3].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				pathMeasures[3].getPosTan(value, fireflyCurPos[3], null);
				postInvalidate();
			}
		});
		fireFly1Anim[3].setDuration(5000);

		pathMeasures[4] = new PathMeasure();
		pathMeasures[4].setPath(paths[4], false);
		fireFly1Anim[4] = ValueAnimator.ofFloat(0, pathMeasures[4].getLength());
		fireFly1Anim[4].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				pathMeasures[4].getPosTan(value, fireflyCurPos[4], null);
			}
		});
		fireFly1Anim[4].setDuration(4000);
		fireFly1Anim[4].setRepeatCount(1);

		pathMeasures[5] = new PathMeasure();
		pathMeasures[5].setPath(paths[5], false);
		fireFly1Anim[5] = ValueAnimator.ofFloat(0, pathMeasures[5].getLength());
		fireFly1Anim[5].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				pathMeasures[5].getPosTan(value, fireflyCurPos[5], null);
			}
		});
		fireFly1Anim[5].setDuration(6000);

		pathMeasures[6] = new PathMeasure();
		pathMeasures[6].setPath(paths[6], false);
		fireFly1Anim[6] = ValueAnimator.ofFloat(0, pathMeasures[6].getLength());
		fireFly1Anim[6].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				pathMeasures[6].getPosTan(value, fireflyCurPos[6], null);
				postInvalidate();
			}
		});
		fireFly1Anim[6].setDuration(5000);
		fireFly1Anim[6].setRepeatCount(1);

		pathMeasures[7] = new PathMeasure();
		pathMeasures[7].setPath(paths[7], false);
		fireFly1Anim[7] = ValueAnimator.ofFloat(0, pathMeasures[7].getLength());
		fireFly1Anim[7].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				pathMeasures[7].getPosTan(value, fireflyCurPos[7], null);
			}
		});
		fireFly1Anim[7].setDuration(6000);

		pathMeasures[8] = new PathMeasure();
		pathMeasures[8].setPath(paths[8], false);
		fireFly1Anim[8] = ValueAnimator.ofFloat(0, pathMeasures[8].getLength());
		fireFly1Anim[8].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				pathMeasures[8].getPosTan(value, fireflyCurPos[8], null);
			}
		});
		fireFly1Anim[8].setDuration(4000);
		fireFly1Anim[8].setRepeatCount(1);

		pathMeasures[9] = new PathMeasure();
		pathMeasures[9].setPath(paths[9], false);
		fireFly1Anim[9] = ValueAnimator.ofFloat(0, pathMeasures[9].getLength());
		fireFly1Anim[9].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				pathMeasures[9].getPosTan(value, fireflyCurPos[9], null);
				postInvalidate();
			}
		});
		fireFly1Anim[9].setDuration(5000);

		pathMeasures[10] = new PathMeasure();
		pathMeasures[10].setPath(paths[10], false);
		fireFly1Anim[10] = ValueAnimator.ofFloat(0, pathMeasures[10].getLength());
		fireFly1Anim[10].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				pathMeasures[10].getPosTan(value, fireflyCurPos[10], null);
			}
		});
		fireFly1Anim[10].setDuration(4000);
		fireFly1Anim[10].setRepeatCount(1);

		pathMeasures[11] = new PathMeasure();
		pathMeasures[11].setPath(paths[11], false);
		fireFly1Anim[11] = ValueAnimator.ofFloat(0, pathMeasures[11].getLength());
		fireFly1Anim[11].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				pathMeasures[11].getPosTan(value, fireflyCurPos[11], null);
				postInvalidate();
			}
		});
		fireFly1Anim[11].setDuration(6000);

		pathMeasures[12] = new PathMeasure();
		pathMeasures[12].setPath(paths[12], false);
		fireFly1Anim[12] = ValueAnimator.ofFloat(0, pathMeasures[12].getLength());
		fireFly1Anim[12].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				pathMeasures[12].getPosTan(value, fireflyCurPos[12], null);
				postInvalidate();
			}
		});
		fireFly1Anim[12].setDuration(4000);

		pathMeasures[13] = new PathMeasure();
		pathMeasures[13].setPath(paths[13], false);
		fireFly1Anim[13] = ValueAnimator.ofFloat(0, pathMeasures[13].getLength());
		fireFly1Anim[13].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				pathMeasures[13].getPosTan(value, fireflyCurPos[13], null);
				postInvalidate();
			}
		});
		fireFly1Anim[13].setDuration(5000);

		// initRect runs inside the constructor, so the listener is notified here only if it is
		// already non-null at that point.
		if (animationListener != null) {
			animationListener.onAnimationReady();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        // When false the canvas is left empty, which is how stop() hides the fireflies.
        if(flyAll){
            for (int i = 0; i < FIREFLY_COUNT; i++) {
                // Recomputes the rectangle so its bottom-right corner sits on the current path
                // point and its size is the bitmap size times realScale.
                curRect[i].left = (int) (fireflyCurPos[i][0] - fireflyBitmap.getWidth() * realScale);
                curRect[i].top = (int) (fireflyCurPos[i][1] - fireflyBitmap.getHeight() * realScale);
                curRect[i].right = (int) (fireflyCurPos[i][0]);
                curRect[i].bottom = (int) (fireflyCurPos[i][1]);
                // srcRect covers the whole bitmap, so the full image is scaled into curRect[i].
                canvas.drawBitmap(fireflyBitmap, srcRect, curRect[i], null);
            }
		}
	}

	/**
	 * Sets flyAll before starting so the first redraws already draw; all animators begin together
	 * but end at their own times, leaving each firefly at its last point.
	 */
	public void start() {
        flyAll = true;
		for (int i = 0; i < FIREFLY_COUNT; i++) {
			// Needs the animators initRect created; after destroy() every slot is null.
			fireFly1Anim[i].start(); 
		}
	}

	/**
	 * Clearing flyAll first means the redraw posted at the end draws nothing; cancel leaves
	 * fireflyCurPos at the last positions reached.
	 */
	public void stop() {
        flyAll = false;
		if (animationListener != null) {
			animationListener.onStop();
		}
		for (int i = 0; i < 14; i++) { 
			if (fireFly1Anim[i] != null) {
				fireFly1Anim[i].cancel();
			}
		}
		// Needed because cancelled animators post no more redraws, so without it the last frame
		// would stay on screen.
		postInvalidate();
	}

	/**
	 * Releases the shared bitmap and drops every animator; flyAll should already be false through
	 * stop(), since onDraw reads fireflyBitmap whenever flyAll is set.
	 */
	public void destroy() {
		if (fireflyBitmap != null && !fireflyBitmap.isRecycled()) {
			fireflyBitmap.recycle();
			fireflyBitmap = null;
		}
		for (int i = 0; i < 14; i++) {
			if (fireFly1Anim[i] != null) {
				// Removing the update listeners stops further writes to fireflyCurPos and further
				// postInvalidate calls from an animator that is still running.
				fireFly1Anim[i].removeAllUpdateListeners();
				fireFly1Anim[i].removeAllListeners();
				fireFly1Anim[i] = null;
			}
		}
		// Notified last, after the bitmap and animators are released.
		if (animationListener != null) {
			animationListener.onDestroy();
		}
	}

}
