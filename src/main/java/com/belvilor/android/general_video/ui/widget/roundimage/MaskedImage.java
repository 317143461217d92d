/*
 * onDraw renders the usual image into an offscreen layer, then draws the cached mask over it with
 * DST_IN, which keeps image pixels only where the mask has alpha. Restoring the layer then blends
 * the result onto the canvas. Subclasses supply createMask, which onDraw calls lazily.
 */
package com.belvilor.android.general_video.ui.widget.roundimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image shown only where the mask from createMask is opaque. The mask is made again when the
 * view changes size.
 */
public abstract class MaskedImage extends ImageView {

	private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap mMask;

	public MaskedImage(Context context) {
		super(context);
		init();
	}

	public MaskedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	public abstract Bitmap createMask();

	@Override
	protected void onDraw(Canvas canvas) {
		// With no drawable or a zero size nothing is drawn, and createMask is never asked for a
		// zero-size bitmap, which Bitmap.createBitmap rejects.
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		if (mMask == null || mMask.getWidth() != getWidth() || mMask.getHeight() != getHeight()) {
			mMask = createMask();
		}
		// A separate layer means DST_IN clears only this image's pixels, not whatever lies beneath
		// the view.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		canvas.drawBitmap(mMask, 0, 0, mMaskPaint);
		// Restoring the layer blends the masked result onto the canvas.
		canvas.restoreToCount(layer);
	}
}
