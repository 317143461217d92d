/*
 * Caches portrait screen size in statics, measured on first need, and gives live metrics and dip
 * conversions.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

	/**
	 * Zero means not yet measured; the getters then call setDisplay.
	 */
	private static int sScreenWidth;
	private static int sScreenHeight;

	/**
	 * 启动时记下竖屏的宽高
	 */
	public static void setDisplay(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// min and max store portrait values even when started in landscape: 1920x1080 gives width
		// 1080 and height 1920.
		sScreenWidth = Math.min(dm.widthPixels, dm.heightPixels);
		sScreenHeight = Math.max(dm.widthPixels, dm.heightPixels);
	}

	public static int getScreenWidth(Context context) {
		if (sScreenWidth == 0) {
			setDisplay(context);
		}
		return sScreenWidth;
	}

	public static int getScreenHeight(Context context) {
		if (sScreenHeight == 0) {
			setDisplay(context);
		}
		return sScreenHeight;
	}

	/** 当前方向的屏幕宽度 */
	public static int getRtScreenWidth(Context context) {
		// Unlike getScreenWidth, this changes with rotation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dip at density 1.5 is 4.5,
		// which becomes 5.
		return (int) (dip * getDensity(context) + 0.5f);
	}

	/** 竖屏宽度, initScreenWidth 后有值 */
	public static int screenWidth;

	public static void initScreenWidth(Context context) {
		screenWidth = getScreenWidth(context);
	}

	/** dip 换成 sp 数值: 同样的像素按字体缩放折算 */
	public static int dipToSp(Context context, float dip) {
		// At density 2 with scaledDensity 2.4 (fonts at 120%), 12dip is 24px, which is 10sp after
		// rounding.
		return (int) (dip * getDensity(context) / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
