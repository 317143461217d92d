/*
 * Draws the image through mDrawMatrix, which is mBaseMatrix followed by mSuppMatrix. update() sets
 * the base so the drawable fits centred in the padded view, and clears the supplementary matrix.
 * Gestures change only mSuppMatrix, and applyMatrix then recombines the two and gives the result
 * to the view. The constructor takes over the view's scale type and touch listener, and refits
 * whenever the view's size changes. The zoom level is read from mSuppMatrix's x scale, so 1 means
 * fitted.
 */
package com.belvilor.android.general_video.ui.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an ImageView fit-centre display, pinch and double-tap zoom (1x to 3x, when zoomable), drag
 * while zoomed, and tap and long-press callbacks. A tap on the image reports its position as
 * fractions of the image (0..1); a tap beside it calls onOutsidePhotoTap. Call update() after the
 * image changes.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);

		void onOutsidePhotoTap();
	}

	private final ImageView mImageView;
	private final boolean mZoomable;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private OnPhotoTapListener mPhotoTapListener;
	private View.OnLongClickListener mLongClickListener;

	public PhotoViewAttacher(ImageView imageView, boolean zoomable) {
		mImageView = imageView;
		mZoomable = zoomable;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		// This replaces any touch listener already set on the view.
		imageView.setOnTouchListener(this);
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down makes onTouch return true, so the view keeps receiving the
				// rest of the gesture and taps and drags can be detected.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mPhotoTapListener != null) {
					RectF rect = getDisplayRect();
					if (rect != null && rect.contains(e.getX(), e.getY())) {
						// Positions become fractions of the displayed image. For example, an image
						// rect at left 0 and 400 wide, tapped at x 100, gives 0.25.
						mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
								(e.getY() - rect.top) / rect.height());
					} else {
						mPhotoTapListener.onOutsidePhotoTap();
					}
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mZoomable) {
					// zoomed in, it goes back to the fitted picture, centred
					if (getScale() > 1f) {
						mSuppMatrix.reset();
					} else {
						// At fitted scale a double tap zooms to 2x about the tap point, which
						// stays still on screen; the next double tap resets.
						mSuppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
					}
					applyMatrix();
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mLongClickListener != null) {
					mLongClickListener.onLongClick(mImageView);
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Drags move the picture only while zoomed. The distances are the old position
				// minus the new, hence the negation.
				if (getScale() > 1f) {
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Clamps the result to 1..3 and rescales the step to match. For example, at 2.5x a
				// factor of 1.5 aims at 3.75, so the target is 3 and the factor becomes 1.2.
				float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
				factor = target / getScale();
				// At the lower bound the matrix is reset rather than scaled, so the picture also
				// returns to its fitted, centred place.
				if (target == 1f) {
					mSuppMatrix.reset();
				} else {
					mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				}
				applyMatrix();
				return true;
			}
		});
		// a picture given before the view has its size (from the memory cache) is fitted once it has one
		imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Only a change of size refits, not a move. A refit through update() also drops
				// any zoom.
				if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
					update();
				}
			}
		});
		update();
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		mLongClickListener = listener;
	}

	/** Fits the current image into the view, centred, at scale 1. */
	public void update() {
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		Drawable d = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		// Without a drawable, a positive intrinsic size (colour drawables report -1) or a laid-out
		// view, the base stays the identity matrix.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mZoomable) {
			mScaleDetector.onTouchEvent(event);
		}
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Only the x scale is read; scaling here is always uniform, so x and y match.
	 */
	private float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// Maps the drawable's bounds through the current draw matrix to get where it is shown.
		mDrawMatrix.mapRect(rect);
		return rect;
	}

	private void applyMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		// postConcat applies the fitting first and the user's zoom and pan after it, in view
		// coordinates.
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}
}
