/*
 * Response body for the draw gift list: a success flag and the DrawGiftModel entries, filled by
 * Gson through the @Expose fields.
 */
package com.belvilor.android.general_video.live.txy.im.model;

import com.google.gson.annotations.Expose;

import java.util.List;

import com.belvilor.android.framework.lib.data.DataContent;

public class DrawGiftContent extends DataContent {

	private static final long serialVersionUID = 1L;

	@Expose public boolean success;
	@Expose public List<DrawGiftModel> productList;
}
