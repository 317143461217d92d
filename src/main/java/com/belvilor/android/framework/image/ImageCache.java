/*
 * Static helper: the whole key string goes through CommonUtil.getMd5String.
 */
package com.belvilor.android.framework.image;

import com.belvilor.android.framework.utils.CommonUtil;

public class ImageCache {

	/**
	 * 图片在磁盘缓存中的文件名（url 的 MD5）
	 */
	public static String hashKeyForDisk(String key) {
		return CommonUtil.getMd5String(key);
	}
}
