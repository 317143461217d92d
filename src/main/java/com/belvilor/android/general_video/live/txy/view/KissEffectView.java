/*
 * Plays a layered kiss animation in a custom View. A lip bitmap grows at the center from 0.2x to
 * 1.5x and switches to a lip-print bitmap at 1.5x, then scaled lip copies fly out along curved
 * paths. onMeasure takes the size and calls initRect, which builds the paths, the PathMeasures and
 * a chain of animators: the scale animator's end starts a timer and five repeating path animators,
 * and the timer's end starts three more that reuse three of the paths. The animator callbacks
 * write positions and the scale into fields that onDraw reads. stop and destroying recycle the
 * bitmaps and drop the animators, and after that nothing is drawn.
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.belvilor.android.general_video.R;

public class KissEffectView extends View {
	
	/**
	 * Size resolved in onMeasure; the start point, every path and the mouth centering are computed
	 * from these two values.
	 */
	private int realWidth;
	private int realHeight;
	/**
	 * Set to (realWidth / 2, realHeight / 2) with integer division; every path begins here.
	 */
	private Point startPoint; //起始点
	
	/**
	 * Written by mouthScaleAnim's updates and read by onDraw; it starts at 0.2, which is the
	 * animator's first value.
	 */
	float mouthCurScale = 0.2f;
	/**
	 * Drawn for the growing mouth and for every flying kiss, while lipPrintBitmap only replaces
	 * the mouth once the scale reaches 1.5. Both are null after destroying.
	 */
	private Bitmap mouthBitmap;
	private Bitmap lipPrintBitmap;
	
	private ValueAnimator mouthScaleAnim;
	/**
	 * kiss1Anim to kiss5Anim start when the mouth finishes growing, and kiss6Anim to kiss8Anim
	 * start when notifyAnim ends; each animates a distance along its path from 0 to the path
	 * length.
	 */
	ValueAnimator kiss1Anim, kiss2Anim, kiss3Anim, kiss4Anim, kiss5Anim,
		kiss6Anim, kiss7Anim, kiss8Anim;
	/**
	 * Has no update listener and works only as an 800 ms delay between the first and second waves.
	 */
	ValueAnimator notifyAnim;
	
	/**
	 * Source bounds for every flying kiss: the whole mouth bitmap.
	 */
	private Rect kissSrcRect;
	/**
	 * Destination rectangles that onDraw rewrites in place on every frame, so their initial bounds
	 * from initRect are never drawn.
	 */
	private Rect kiss1CurRect;
	private Rect kiss2CurRect;
	private Rect kiss3CurRect;
	private Rect kiss4CurRect;
	private Rect kiss5CurRect;
	private Rect kiss6CurRect;
	private Rect kiss7CurRect;
	private Rect kiss8CurRect;

	/**
	 * mouthRect is the whole bitmap used as the source, and mouthCurRect is the scaled, centered
	 * destination that each onDraw recomputes.
	 */
	private Rect mouthRect;
	private Rect mouthCurRect;
	
	/**
	 * Only five curves exist; kisses 6 to 8 reuse kiss2Path, kiss3Path and kiss4Path through their
	 * own PathMeasures.
	 */
	private Path kiss1Path;
	private Path kiss2Path;
	private Path kiss3Path;
	private Path kiss4Path;
	private Path kiss5Path;
	
	/**
	 * Turns a distance along a path into an (x, y) point. There is one per animator, including
	 * three on the shared paths.
	 */
	PathMeasure kiss1PathMeasure;
	PathMeasure kiss2PathMeasure;
	PathMeasure kiss3PathMeasure;
	PathMeasure kiss4PathMeasure;
	PathMeasure kiss5PathMeasure;
	PathMeasure kiss6PathMeasure;
	PathMeasure kiss7PathMeasure;
	PathMeasure kiss8PathMeasure;
	
	/**
	 * Filled by getPosTan in the animator updates. They stay (0, 0) until the first update, so
	 * onDraw gates them behind the two flags.
	 */
	float[] kiss1CurPos = new float[2];
	float[] kiss2CurPos = new float[2];
	float[] kiss3CurPos = new float[2];
	float[] kiss4CurPos = new float[2];
	float[] kiss5CurPos = new float[2];
	float[] kiss6CurPos = new float[2];
	float[] kiss7CurPos = new float[2];
	float[] kiss8CurPos = new float[2];
	
	/**
	 * Each is set when its wave starts and cleared only by stop.
	 */
	boolean drawFirstPatch;
	boolean drawSecondPatch;
	
	/**
	 * If this is set before initRect runs, the sequence waits for start() instead of starting
	 * itself.
	 */
	private SeeSeaView.HeavyAnimationViewListener listener;

	public KissEffectView(Context context) {
		super(context);
		// Only the bitmaps load here; the paths and animators wait for onMeasure because they
		// depend on the size.
		initRes();
	}
	
	public KissEffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRes();
	}
	
	/**
	 * EXACTLY gives the spec size. Any other mode gives only left plus right padding, for height
	 * as well as width, capped by the spec size under AT_MOST. For example, zero padding under
	 * AT_MOST 500 yields 0.
	 */
	private int measure(int origin){
		
		int result = 0;
		int specMode = MeasureSpec.getMode(origin);
		int specSize = MeasureSpec.getSize(origin);

		if(specMode == MeasureSpec.EXACTLY)
		{
		    result = specSize;
		}

		else
		{
		    result = getPaddingLeft() + getPaddingRight();

		    if(specMode == MeasureSpec.AT_MOST)
		    {
		        result = Math.min(result, specSize);
		    }
		}

		return result;
	}

	/**
	 * initRect returns early while mouthBitmap is null, so this must run again after stop before
	 * the view can rebuild.
	 */
	public void initRes() {
		
		mouthBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_lip);
		lipPrintBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lip_print);
	}
	
	/**
	 * Needs startPoint already set. kiss1 and kiss5 are mirrored across the vertical center, as
	 * are kiss2 and kiss4.
	 */
	private void preparePath(){
		
		kiss1Path = new Path();
		kiss1Path.reset();
		kiss1Path.moveTo(startPoint.x, startPoint.y);
		// At 1080x1920 this runs from (540, 960) through control point (270, 1680) to (0, 960),
		// dipping toward the bottom.
		kiss1Path.quadTo(realWidth / 4, realHeight * 7 / 8, 0, startPoint.y);
		
		kiss2Path = new Path();
		kiss2Path.reset();
		kiss2Path.moveTo(startPoint.x, startPoint.y);
		kiss2Path.cubicTo(realWidth / 4, realHeight * 5 / 8, 0, realHeight * 5 / 8, 0, realHeight * 3 / 8);
		// Continues from the cubic's end (0, 3h/8); at 1080x1920 it goes from (0, 720) through
		// (540, 480) to (0, 120).
		kiss2Path.quadTo(startPoint.x, realHeight / 4, 0, realHeight / 16);
		
		kiss3Path = new Path();
		kiss3Path.reset();
		kiss3Path.moveTo(startPoint.x, startPoint.y);
		// Forms an S-shaped climb, with the first control point at the right edge and the second
		// at the left, and ends straight above the start at h/8.
		kiss3Path.cubicTo(realWidth, realHeight * 3 / 8, 0, realHeight / 4, startPoint.x, realHeight / 8);
		
		kiss4Path = new Path();
		kiss4Path.reset();
		kiss4Path.moveTo(startPoint.x, startPoint.y);
		kiss4Path.cubicTo(realWidth * 3 / 4, realHeight * 5 / 8, realWidth, realHeight * 5 / 8, realWidth, realHeight * 3 / 8);
		kiss4Path.quadTo(startPoint.x, realHeight / 4, realWidth, realHeight / 16);
		
		kiss5Path = new Path();
		kiss5Path.reset();
		kiss5Path.moveTo(startPoint.x, startPoint.y);
		kiss5Path.quadTo(realWidth * 3 / 4, realHeight * 7 / 8, realWidth, startPoint.y);
	}
	
	/**
	 * Builds all drawing state for the current size, then either reports readiness or starts. It
	 * returns without building anything once the bitmaps have been recycled.
	 */
	public void initRect() {
		
		if (mouthBitmap == null) {
			return;
		}
		// Cancels the previous build's chain before the fields are replaced, so on a resize the
		// old chain cannot start a later stage.
		cancelAnims(mouthScaleAnim, notifyAnim, kiss1Anim, kiss2Anim, kiss3Anim, kiss4Anim,
				kiss5Anim, kiss6Anim, kiss7Anim, kiss8Anim);
		mouthRect = new Rect(0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());
		mouthCurRect = new Rect(0, 0, (int) (mouthBitmap.getWidth() * mouthCurScale), (int) (mouthBitmap.getHeight() * mouthCurScale));
		
		startPoint = new Point();
		startPoint.x = realWidth / 2;
		startPoint.y = realHeight / 2;
		
		kissSrcRect = new Rect(0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());
		kiss1CurRect = new Rect(0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());
		kiss2CurRect = new Rect(0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());
		kiss3CurRect = new Rect(0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());
		kiss4CurRect = new Rect(0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());
		kiss5CurRect = new Rect(0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());
		kiss6CurRect = new Rect(0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());
		kiss7CurRect = new Rect(0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());
		kiss8CurRect = new Rect(0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());
		
		// Must follow the startPoint assignment.
		preparePath();
		
		kiss1PathMeasure = new PathMeasure();
		// With forceClosed set to false, the length covers only the drawn curve and leaves out any
		// return to the start.
		kiss1PathMeasure.setPath(kiss1Path, false);
		// A path 1200 px long, for example, animates from 0 to 1200 over 1500 ms, and getPosTan
		// turns each value into a point.
		kiss1Anim = ValueAnimator.ofFloat(0, kiss1PathMeasure.getLength());
		kiss1Anim.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				kiss1PathMeasure.getPosTan(value, kiss1CurPos, null);
				
				// These redraws also repaint kisses 6 to 8, whose own listeners never invalidate.
				postInvalidate();
			}
		});
		kiss1Anim.setDuration(1500);
		kiss1Anim.setInterpolator(new AccelerateDecelerateInterpolator());
		// -1 is ValueAnimator.INFINITE, so each kiss jumps back to the center every 1500 ms until
		// it is cancelled.
		kiss1Anim.setRepeatCount(-1);
		
		kiss2PathMeasure = new PathMeasure();
		kiss2PathMeasure.setPath(kiss2Path, false);
		kiss2Anim = ValueAnimator.ofFloat(0, kiss2PathMeasure.getLength());
		kiss2Anim.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				kiss2PathMeasure.getPosTan(value, kiss2CurPos, null);
				
				postInvalidate();
			}
		});
		kiss2Anim.setDuration(1500);
		kiss2Anim.setInterpolator(new AccelerateDecelerateInterpolator());
		kiss2Anim.setRepeatCount(-1);
		
		kiss3PathMeasure = new PathMeasure();
		kiss3PathMeasure.setPath(kiss3Path, false);
		kiss3Anim = ValueAnimator.ofFloat(0, kiss3PathMeasure.getLength());
		kiss3Anim.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				kiss3PathMeasure.getPosTan(value, kiss3CurPos, null);
				
				postInvalidate();
			}
		});
		kiss3Anim.setDuration(1500);
		kiss3Anim.setInterpolator(new AccelerateDecelerateInterpolator());
		kiss3Anim.setRepeatCount(-1);
		
		kiss4PathMeasure = new PathMeasure();
		kiss4PathMeasure.setPath(kiss4Path, false);
		kiss4Anim = ValueAnimator.ofFloat(0, kiss4PathMeasure.getLength());
		kiss4Anim.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				kiss4PathMeasure.getPosTan(value, kiss4CurPos, null);
				
				postInvalidate();
			}
		});
		kiss4Anim.setDuration(1500);
		kiss4Anim.setInterpolator(new AccelerateDecelerateInterpolator());
		kiss4Anim.setRepeatCount(-1);
		
		kiss5PathMeasure = new PathMeasure();
		kiss5PathMeasure.setPath(kiss5Path, false);
		kiss5Anim = ValueAnimator.ofFloat(0, kiss5PathMeasure.getLength());
		kiss5Anim.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				kiss5PathMeasure.getPosTan(value, kiss5CurPos, null);
				
				postInvalidate();
			}
		});
		kiss5Anim.setDuration(1500);
		kiss5Anim.setInterpolator(new AccelerateDecelerateInterpolator());
		kiss5Anim.setRepeatCount(-1);
		
		kiss6PathMeasure = new PathMeasure();
		// Follows kiss2's curve, starting one notifyAnim delay later.
		kiss6PathMeasure.setPath(kiss2Path, false);
		kiss6Anim = ValueAnimator.ofFloat(0, kiss6PathMeasure.getLength());
		kiss6Anim.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// No postInvalidate here, because kiss1Anim to kiss5Anim are already repeating and
				// their redraws pick up this position.
				kiss6PathMeasure.getPosTan(value, kiss6CurPos, null);
			}
		});
		kiss6Anim.setDuration(1500);
		kiss6Anim.setInterpolator(new AccelerateDecelerateInterpolator());
		kiss6Anim.setRepeatCount(-1);
		
		kiss7PathMeasure = new PathMeasure();
		kiss7PathMeasure.setPath(kiss3Path, false);
		kiss7Anim = ValueAnimator.ofFloat(0, kiss7PathMeasure.getLength());
		kiss7Anim.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				kiss7PathMeasure.getPosTan(value, kiss7CurPos, null);
			}
		});
		kiss7Anim.setDuration(1500);
		kiss7Anim.setInterpolator(new AccelerateDecelerateInterpolator());
		kiss7Anim.setRepeatCount(-1);
		
		kiss8PathMeasure = new PathMeasure();
		// Follows kiss4's curve, but onDraw draws this kiss at 0.8 scale instead of 0.5.
		kiss8PathMeasure.setPath(kiss4Path, false);
		kiss8Anim = ValueAnimator.ofFloat(0, kiss8PathMeasure.getLength());
		kiss8Anim.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				kiss8PathMeasure.getPosTan(value, kiss8CurPos, null);
			}
		});
		kiss8Anim.setDuration(1500);
		kiss8Anim.setInterpolator(new AccelerateDecelerateInterpolator());
		kiss8Anim.setRepeatCount(-1);
		
		// OvershootInterpolator carries the value above 1.5 before it settles, so the lip print
		// also shows during the overshoot.
		mouthScaleAnim = ValueAnimator.ofFloat(0.2f, 1.5f);
		mouthScaleAnim.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mouthCurScale = (Float) animation.getAnimatedValue();
				
				postInvalidate();
			}
		});
		mouthScaleAnim.setInterpolator(new OvershootInterpolator());
		mouthScaleAnim.setDuration(1000);
		mouthScaleAnim.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// The first wave and the 800 ms timer start together, so the second wave begins
				// 800 ms after the first.
				drawFirstPatch = true;
				notifyAnim.start();
				kiss1Anim.start();
				kiss2Anim.start();
				kiss3Anim.start();
				kiss4Anim.start();
				kiss5Anim.start();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		
		// The listener above reads this field when it fires, and start() runs only after this
		// assignment.
		notifyAnim = ValueAnimator.ofInt(0, 10);
		notifyAnim.setDuration(800);
		notifyAnim.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Once started, the second wave runs alongside the first, and both repeat until
				// stop or a rebuild cancels them.
				drawSecondPatch = true;
				kiss6Anim.start();
				kiss7Anim.start();
				kiss8Anim.start();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		
		// With a listener, the caller must call start() after onAnimationReady; without one, the
		// sequence starts at once.
		if (listener != null) {
			listener.onAnimationReady();
		}else {
			start();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int width = measure(widthMeasureSpec);
		int height = measure(heightMeasureSpec);
		// Rebuilds the paths and animators when nothing is built yet or the measured size changes.
		if (mouthScaleAnim == null || width != realWidth || height != realHeight) {
			realWidth = width;
			realHeight = height;
			initRect();
		}
		
		// After the check above, the stored size always equals the size just resolved.
		setMeasuredDimension(realWidth, realHeight);
	}
	
	/**
	 * Draws the first wave, then the second, and the mouth last so that it sits on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mouthBitmap == null) {
			return;
		}
		
		if (drawFirstPatch) {
			// Centers a half-size copy on the current point. With a 200 px bitmap at x = 540, left
			// = 540 - 50 = 490 and right = 490 + 100 = 590.
			kiss1CurRect.left = (int) (kiss1CurPos[0] - mouthBitmap.getWidth() * 0.5f / 2);
			kiss1CurRect.top = (int) (kiss1CurPos[1] - mouthBitmap.getHeight() * 0.5f / 2);
			kiss1CurRect.right = (int) (kiss1CurRect.left + mouthBitmap.getWidth() * 0.5f);
			kiss1CurRect.bottom = (int) (kiss1CurRect.top + mouthBitmap.getHeight() * 0.5f);
			canvas.drawBitmap(mouthBitmap, kissSrcRect, kiss1CurRect, null);
			
			// kiss2 is drawn at 0.8 scale, kiss3 at 0.6, and the rest of this wave at 0.5.
			kiss2CurRect.left = (int) (kiss2CurPos[0] - mouthBitmap.getWidth() * 0.8f / 2);
			kiss2CurRect.top = (int) (kiss2CurPos[1] - mouthBitmap.getHeight() * 0.8f / 2);
			kiss2CurRect.right = (int) (kiss2CurRect.left + mouthBitmap.getWidth() * 0.8f);
			kiss2CurRect.bottom = (int) (kiss2CurRect.top + mouthBitmap.getHeight() * 0.8f);
			canvas.drawBitmap(mouthBitmap, kissSrcRect, kiss2CurRect, null);
			
			kiss3CurRect.left = (int) (kiss3CurPos[0] - mouthBitmap.getWidth() * 0.6f / 2);
			kiss3CurRect.top = (int) (kiss3CurPos[1] - mouthBitmap.getHeight() * 0.6f / 2);
			kiss3CurRect.right = (int) (kiss3CurRect.left + mouthBitmap.getWidth() * 0.6f);
			kiss3CurRect.bottom = (int) (kiss3CurRect.top + mouthBitmap.getHeight() * 0.6f);
			canvas.drawBitmap(mouthBitmap, kissSrcRect, kiss3CurRect, null);
			
			kiss4CurRect.left = (int) (kiss4CurPos[0] - mouthBitmap.getWidth() * 0.5f / 2);
			kiss4CurRect.top = (int) (kiss4CurPos[1] - mouthBitmap.getHeight() * 0.5f / 2);
			kiss4CurRect.right = (int) (kiss4CurRect.left + mouthBitmap.getWidth() * 0.5f);
			kiss4CurRect.bottom = (int) (kiss4CurRect.top + mouthBitmap.getHeight() * 0.5f);
			canvas.drawBitmap(mouthBitmap, kissSrcRect, kiss4CurRect, null);
			
			kiss5CurRect.left = (int) (kiss5CurPos[0] - mouthBitmap.getWidth() * 0.5f / 2);
			kiss5CurRect.top = (int) (kiss5CurPos[1] - mouthBitmap.getHeight() * 0.5f / 2);
			kiss5CurRect.right = (int) (kiss5CurRect.left + mouthBitmap.getWidth() * 0.5f);
			kiss5CurRect.bottom = (int) (kiss5CurRect.top + mouthBitmap.getHeight() * 0.5f);
			canvas.drawBitmap(mouthBitmap, kissSrcRect, kiss5CurRect, null);
		}
		
		if (drawSecondPatch) {
			kiss6CurRect.left = (int) (kiss6CurPos[0] - mouthBitmap.getWidth() * 0.5f / 2);
			kiss6CurRect.top = (int) (kiss6CurPos[1] - mouthBitmap.getHeight() * 0.5f / 2);
			kiss6CurRect.right = (int) (kiss6CurRect.left + mouthBitmap.getWidth() * 0.5f);
			kiss6CurRect.bottom = (int) (kiss6CurRect.top + mouthBitmap.getHeight() * 0.5f);
			canvas.drawBitmap(mouthBitmap, kissSrcRect, kiss6CurRect, null);
			
			kiss7CurRect.left = (int) (kiss7CurPos[0] - mouthBitmap.getWidth() * 0.5f / 2);
			kiss7CurRect.top = (int) (kiss7CurPos[1] - mouthBitmap.getHeight() * 0.5f / 2);
			kiss7CurRect.right = (int) (kiss7CurRect.left + mouthBitmap.getWidth() * 0.5f);
			kiss7CurRect.bottom = (int) (kiss7CurRect.top + mouthBitmap.getHeight() * 0.5f);
			canvas.drawBitmap(mouthBitmap, kissSrcRect, kiss7CurRect, null);
			
			// Only kiss8 is drawn at 0.8 scale in the second wave.
			kiss8CurRect.left = (int) (kiss8CurPos[0] - mouthBitmap.getWidth() * 0.8f / 2);
			kiss8CurRect.top = (int) (kiss8CurPos[1] - mouthBitmap.getHeight() * 0.8f / 2);
			kiss8CurRect.right = (int) (kiss8CurRect.left + mouthBitmap.getWidth() * 0.8f);
			kiss8CurRect.bottom = (int) (kiss8CurRect.top + mouthBitmap.getHeight() * 0.8f);
			canvas.drawBitmap(mouthBitmap, kissSrcRect, kiss8CurRect, null);
		}
		
		// The product is cast to int before halving; with width 1080, a 200 px bitmap and scale
		// 0.2 this gives (1080 - 40) / 2 = 520, so the mouth spans 520 to 560.
		int left = (int) ((realWidth - mouthBitmap.getWidth() * mouthCurScale)) / 2;
		int top = (int) ((realHeight - mouthBitmap.getHeight() * mouthCurScale)) / 2;
		mouthCurRect.left = left;
		mouthCurRect.top = top;
		mouthCurRect.right = (int) (left + mouthBitmap.getWidth() * mouthCurScale);
		mouthCurRect.bottom = (int) (top + mouthBitmap.getHeight() * mouthCurScale);
		
		// 1.5 is the animator's end value, so the lip print stays once the animation ends.
		if (mouthCurScale >= 1.5f) {
			canvas.drawBitmap(lipPrintBitmap, mouthRect, mouthCurRect, null);
		}else {
			canvas.drawBitmap(mouthBitmap, mouthRect, mouthCurRect, null);
		}
		
	}
	
	/**
	 * mouthScaleAnim is null before the first measure and after stop, so initRect must have built
	 * it since the last destroying.
	 */
	public void start() {
		if (listener != null) {
			listener.onStart();
		}
		mouthScaleAnim.start();
	}
	
	/**
	 * Restarting afterwards needs initRes and a new measure pass; onMeasure rebuilds because
	 * mouthScaleAnim is now null.
	 */
	public void stop() {
		
		drawFirstPatch = false;
		drawSecondPatch = false;
		if (listener != null) {
			listener.onStop();
		}
		destroying();
	}
	
	/**
	 * Affects the ready-or-start choice only if set before onMeasure calls initRect.
	 */
	public void setListener(SeeSeaView.HeavyAnimationViewListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Recycles both bitmaps, cancels the animators and strips every listener from them. Any animator still
	 * running then no longer moves positions, requests redraws or starts the next stage.
	 */
	public void destroying() {
		// The isRecycled check keeps a second call from recycling again. Nulling the field makes
		// onDraw and initRect return early.
		if (mouthBitmap != null && !mouthBitmap.isRecycled()) {
			mouthBitmap.recycle();
			mouthBitmap = null;
		}
		if (lipPrintBitmap != null && !lipPrintBitmap.isRecycled()) {
			lipPrintBitmap.recycle();
			lipPrintBitmap = null;
		}
		// Cancels with the end listeners already removed, so a stage ending during teardown cannot
		// start the next one.
		cancelAnims(mouthScaleAnim, notifyAnim, kiss1Anim, kiss2Anim, kiss3Anim, kiss4Anim,
				kiss5Anim, kiss6Anim, kiss7Anim, kiss8Anim);
		
		if (mouthScaleAnim != null) {
			mouthScaleAnim.removeAllUpdateListeners();
			mouthScaleAnim.removeAllListeners();
			// A null mouthScaleAnim makes the next onMeasure rebuild.
			mouthScaleAnim = null;
		}
		if (notifyAnim != null) {
			notifyAnim.removeAllUpdateListeners();
			notifyAnim.removeAllListeners();
			notifyAnim = null;
		}
		if (kiss1Anim != null) {
			kiss1Anim.removeAllUpdateListeners();
			kiss1Anim.removeAllListeners();
			kiss1Anim = null;
		}
		if (kiss2Anim != null) {
			kiss2Anim.removeAllUpdateListeners();
			kiss2Anim.removeAllListeners();
			kiss2Anim = null;
		}
		if (kiss3Anim != null) {
			kiss3Anim.removeAllUpdateListeners();
			kiss3Anim.removeAllListeners();
			kiss3Anim = null;
		}
		if (kiss4Anim != null) {
			kiss4Anim.removeAllUpdateListeners();
			kiss4Anim.removeAllListeners();
			kiss4Anim = null;
		}
		if (kiss5Anim != null) {
			kiss5Anim.removeAllUpdateListeners();
			kiss5Anim.removeAllListeners();
			kiss5Anim = null;
		}
		if (kiss6Anim != null) {
			kiss6Anim.removeAllUpdateListeners();
			kiss6Anim.removeAllListeners();
			kiss6Anim = null;
		}
		if (kiss7Anim != null) {
			kiss7Anim.removeAllUpdateListeners();
			kiss7Anim.removeAllListeners();
			kiss7Anim = null;
		}
		if (kiss8Anim != null) {
			kiss8Anim.removeAllUpdateListeners();
			kiss8Anim.removeAllListeners();
			kiss8Anim = null;
		}
		
		// Sent after teardown, when every animator has already been cancelled.
		if (listener != null) {
			listener.onDestroy();
		}
	}
	
	/**
	 * Removes the listeners first because cancel() on a running animator calls onAnimationEnd;
	 * otherwise, cancelling mouthScaleAnim would start notifyAnim and the first wave. Update
	 * listeners stay attached, and null fields from a first build are skipped.
	 */
	private void cancelAnims(ValueAnimator... anims) {
		for (ValueAnimator anim : anims) {
			if (anim != null) {
				anim.removeAllListeners();
				anim.cancel();
			}
		}
	}

}
