/*
 * Thin facade over ImageLoaderUtil for general images and for a Video's cover image.
 */
package com.belvilor.android.framework.utils;

import android.widget.ImageView;

import com.belvilor.android.framework.store.model.Video;

public class ImageUtil {

	public static void loadImage(String url, ImageView imageView) {
		ImageLoaderUtil.loadImage(url, imageView);
	}

	public static void loadImage(String url, ImageView imageView, int defaultImg) {
		ImageLoaderUtil.loadImage(url, imageView, defaultImg);
	}

	public static String getImgUrl(Video video) {
		// video must not be null.
		return video.imgUrl;
	}

	public static void loadVideoImg(Video video, ImageView imageView) {
		loadImage(getImgUrl(video), imageView);
	}
}
