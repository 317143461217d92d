/*
 * Builds the app's root directory suffix, to be appended under a storage partition.
 */
package com.belvilor.android.framework.utils;

import java.io.File;

import com.belvilor.android.framework.Config;

public class SDCardManager {

	/**
	 * 应用根目录在所在分区下的后缀（隐藏目录 /.waqu/.waqu_包标识）
	 */
	public static String getRootDirSuffix(boolean hidden) {
		// hidden only adds a dot to the outer folder; the inner folder starts with a dot either
		// way.
		return File.separator + (hidden ? "." : "") + "waqu" + File.separator + ".waqu_" + Config.PACKAGE_ID;
	}
}
