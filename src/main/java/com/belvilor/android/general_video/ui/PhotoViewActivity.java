/*
 * Shows one image full screen on a black PhotoView, with PhotoViewAttacher supplying zoom and
 * taps. The extra is turned into an image-loader URI before Universal Image Loader displays it,
 * and the attacher is refreshed once the bitmap arrives.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.belvilor.android.general_video.ui.widget.photoview.PhotoView;
import com.belvilor.android.general_video.ui.widget.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 看大图: 一张可缩放的图片, 点一下关闭。图片是网址, 或还没发出的本地文件路径
 */
public class PhotoViewActivity extends BaseActivity {

	public static void invoke(Context context, String picUrl) {
		Intent intent = new Intent(context, PhotoViewActivity.class);
		intent.putExtra("pic_url", picUrl);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PhotoView photoView = new PhotoView(this);
		// ARGB value with full alpha: an opaque black background.
		photoView.setBackgroundColor(0xFF000000);
		setContentView(photoView);
		final PhotoViewAttacher attacher = new PhotoViewAttacher(photoView, true);
		attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
			}

			@Override
			public void onOutsidePhotoTap() {
				finish();
			}
		});
		String url = getIntent().getStringExtra("pic_url");
		if (url != null && url.startsWith("/")) {
			url = "file://" + url;
		}
		ImageLoader.getInstance().displayImage(url, photoView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The attacher is updated after the bitmap is set, so it works from the image that
				// has just arrived.
				attacher.update();
			}
		});
	}

	@Override
	public String getRefer() {
		return "photo_view";
	}
}
