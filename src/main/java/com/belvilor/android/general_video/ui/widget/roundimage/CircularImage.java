/*
 * Gives MaskedImage an opaque black oval the size of the view, drawn anti-aliased into an ARGB
 * bitmap. MaskedImage calls createMask when its cached mask is missing or no longer matches the
 * view's size.
 */
package com.belvilor.android.general_video.ui.widget.roundimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Image masked to the oval (a circle in a square view) filling the view.
 */
public class CircularImage extends MaskedImage {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public Bitmap createMask() {
		// ARGB_8888 keeps the alpha channel, the only part DST_IN uses, so the colour only has to
		// be opaque.
		Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		new Canvas(mask).drawOval(new RectF(0, 0, getWidth(), getHeight()), paint);
		return mask;
	}
}
