/*
 * Wraps Universal Image Loader so the app shows images with shared placeholder and cache rules.
 * initLoader must run before any other method here, because UIL's singleton refuses to display or
 * load until it has a configuration. After that, each load call builds or reuses
 * DisplayImageOptions and hands the URI to ImageLoader.getInstance(). getBitmapFromCache reads the
 * caches that those loads filled. getSampleBmp decodes local files directly and does not touch
 * UIL.
 */
package com.belvilor.android.framework.utils;

import java.io.File;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.image.ImageCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * Universal Image Loader 的封装。磁盘缓存在 FileHelper.getImagesDir()，文件名为 ImageCache.hashKeyForDisk(url) + ".0"。
 */
public class ImageLoaderUtil {

	/**
	 * Placeholder resource from the last initLoader call.
	 */
	private static int sDefaultImg;

	/**
	 * Sets up the disk cache and the default options that apply to every displayImage call without
	 * its own options, such as the two-argument loadImage.
	 */
	public static void initLoader(int defaultImg) {
		sDefaultImg = defaultImg;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Application.getInstance())
				.diskCache(new UnlimitedDiskCache(new File(FileHelper.getImagesDir()), null, new FileNameGenerator() {
					@Override
					public String generate(String imageUri) {
						// UIL names every disk file it writes or looks up through this generator,
						// so getDiskCache().get(url) in getBitmapFromCache finds files under the
						// same name.
						return ImageCache.hashKeyForDisk(imageUri) + ".0";
					}
				}))
				.defaultDisplayImageOptions(options(defaultImg).build())
				.build();
		// A second init on an already configured ImageLoader is ignored by UIL, so a later
		// defaultImg only changes sDefaultImg.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Returns the Builder, not built options, so callers such as loadBigImage can override single
	 * settings. One image serves while loading, for a null or empty URI and on failure, and
	 * results go into both caches.
	 */
	private static DisplayImageOptions.Builder options(int defaultImg) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultImg).showImageForEmptyUri(defaultImg)
				.showImageOnFail(defaultImg).cacheInMemory(true).cacheOnDisk(true);
	}

	public static void loadImage(String url, ImageView imageView) {
		// 草稿的图片 (imgUrl) 是不带 scheme 的本地路径, UIL 要 file://
		ImageLoader.getInstance().displayImage(url != null && url.startsWith("/") ? "file://" + url : url, imageView);
	}

	/**
	 * Passes the URL as given, so a bare local path is not rewritten here.
	 */
	public static void loadImage(String url, ImageView imageView, int defaultImg) {
		ImageLoader.getInstance().displayImage(url, imageView, options(defaultImg).build());
	}

	/**
	 * 加载时以颜色（如 "#ebedf0"）占位
	 */
	public static void loadImage(String url, ImageView imageView, String color) {
		// Color.parseColor throws IllegalArgumentException for text it can't read, such as a
		// missing "#".
		ColorDrawable drawable = new ColorDrawable(Color.parseColor(color));
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(drawable)
				.showImageForEmptyUri(drawable).showImageOnFail(drawable).cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public static void loadImage(int resId, ImageView imageView) {
		ImageLoader.getInstance().displayImage("drawable://" + resId, imageView);
	}

	/**
	 * 大图：不进内存缓存，按 RGB_565 解码
	 */
	public static void loadBigImage(String url, ImageView imageView, int defaultImg) {
		// Skipping the memory cache keeps large bitmaps out of RAM between displays. RGB_565 uses
		// 2 bytes per pixel instead of 4, with no alpha.
		ImageLoader.getInstance().displayImage(url, imageView,
				options(defaultImg).cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565).build());
	}

	public static void loadImageFromDisk(String path, ImageView imageView) {
		ImageLoader.getInstance().displayImage("file://" + path, imageView);
	}

	/**
	 * 只下载进缓存，listener 可为 null
	 */
	public static void preLoadImage(String url, ImageLoadingListener listener) {
		ImageLoader.getInstance().loadImage(url, listener);
	}

	/**
	 * 先查内存缓存，再查磁盘缓存，都没有返回 null
	 */
	public static Bitmap getBitmapFromCache(String url) {
		// Blank text and the text "null" also count as missing here.
		if (StringUtil.isNull(url)) {
			return null;
		}
		ImageLoader loader = ImageLoader.getInstance();
		// UIL keys memory entries by URI plus target size, so this finds every size cached for the
		// URL, and the first one found is returned.
		List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(url, loader.getMemoryCache());
		if (!bitmaps.isEmpty()) {
			return bitmaps.get(0);
		}
		File file = loader.getDiskCache().get(url);
		// A disk hit is decoded at full size with no sampling, and is not put back into the memory
		// cache.
		return file != null && file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/**
	 * 按不小于 width x height 的最大缩小倍数解码本地图片
	 */
	public static Bitmap getSampleBmp(String path, int width, int height) {
		// The first decode with inJustDecodeBounds only fills outWidth and outHeight, without
		// allocating pixels.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while the halved image still covers the target. For a 4000x3000 file
		// and a 1000x700 target: 2000x1500 fits, so 2; 1000x750 fits, so 4; 500x375 does not, so
		// the sample stays 4. A zero or negative target keeps sample 1, which means full size.
		while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		// Must be reset, or the second decode would again return no bitmap.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
