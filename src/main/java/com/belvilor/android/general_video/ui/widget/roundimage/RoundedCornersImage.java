/*
 * Builds a corner-rounding mask for a MaskedImage: an opaque black rounded rectangle covering the
 * current width and height, with a corner radius read once from XML attributes at construction.
 */
package com.belvilor.android.general_video.ui.widget.roundimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.belvilor.android.general_video.R;

public class RoundedCornersImage extends MaskedImage {
	
	/**
	 * Radius in pixels, used for both the x and y corner radius; the one-argument constructor sets
	 * it to 0, which gives a plain rectangle.
	 */
	private final int cornerRadius;

	public RoundedCornersImage(Context context) {
		super(context);
		this.cornerRadius = 0;
	}

	public RoundedCornersImage(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		final TypedArray style = context.obtainStyledAttributes(attributeSet, 
														  R.styleable.RoundedCornersImage);
		// Index 0 is the first attribute of R.styleable.RoundedCornersImage; when it is absent the radius is
		// 0 and the corners stay square.
		this.cornerRadius = style.getDimensionPixelSize(0, 0);
		style.recycle();
		
	}
	
	public RoundedCornersImage(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		final TypedArray style = context.obtainStyledAttributes(attributeSet, 
														  R.styleable.RoundedCornersImage);
		// defStyle is not passed to obtainStyledAttributes here, so only attributes set directly
		// on the element supply the radius.
		this.cornerRadius = style.getDimensionPixelSize(0, 0);
		style.recycle();
	}

	@Override
	public Bitmap createMask() {
		final int width = getWidth();
		final int height = getHeight();
		
		// Bitmap.createBitmap rejects a zero width or height, so this must run after layout has
		// sized the view.
		final Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(mask);
		
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		//修改蒙板的颜色
		paint.setColor(Color.BLACK);
		
		// A new ARGB_8888 bitmap starts fully transparent, so only the corners outside this shape
		// stay clear; with radius 20 on 100x100, each corner arc spans 20 pixels.
		canvas.drawRoundRect(
				new RectF(0, 0, width, height), 
				cornerRadius, 
				cornerRadius, paint);
		return mask;
	}

}
