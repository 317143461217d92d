package com.belvilor.android.general_video.ui.widget.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

/**
 * 标题背景: 把一张图模糊后铺满. The image is shrunk to 1/16 and drawn stretched back with filtering,
 * which blurs it. A resource id of 0 or a missing file leaves the view as it is.
 */
public class BlurImageView extends ImageView {

	private static final int SCALE = 16;

	public BlurImageView(Context context) {
		this(context, null);
	}

	public BlurImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void doBlur(int resId) {
		if (resId != 0) {
			setBlurred(BitmapFactory.decodeResource(getResources(), resId));
		}
	}

	public void doBlur(File file) {
		if (file != null && file.exists()) {
			setBlurred(BitmapFactory.decodeFile(file.getAbsolutePath()));
		}
	}

	private void setBlurred(Bitmap source) {
		if (source == null) {
			return;
		}
		int width = Math.max(1, source.getWidth() / SCALE);
		int height = Math.max(1, source.getHeight() / SCALE);
		Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
		setImageBitmap(Bitmap.createScaledBitmap(small, width * SCALE, height * SCALE, true));
	}
}
