/*
 * Keeps ads for a feed by int list position, with at most one IBaseAd held per position.
 */
package com.belvilor.android.general_video.utils;

import com.belvilor.android.general_video.ad.IBaseAd;

/**
 * 信息流里的广告按列表位置存取: 拉到的广告存入, 广告卡片按自己的位置取出。
 */
public interface AppAdGetListener {

	/** 该位置没有广告时返回 null */
	IBaseAd getNativeResponseByPosition(int position);

	/**
	 * Stores the ad for a position, and a later get for that position returns it.
	 */
	void setNativeResponseByPosition(int position, IBaseAd nativeResponse);
}
