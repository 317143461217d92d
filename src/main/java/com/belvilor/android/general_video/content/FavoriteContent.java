/*
 * Result of a favorite request, reduced to one success flag that reads false when absent.
 */
package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 收藏视频的结果
 */
public class FavoriteContent extends DataContent {

	@Expose
	public boolean success;
}
