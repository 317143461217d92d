/*
 * Response payload with a success flag and a list of DrawGiftModel products.
 */
package com.belvilor.android.general_video.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.general_video.live.txy.im.model.DrawGiftModel;

import java.util.List;

public class DrawGiftContent extends DataContent {
	/**
	 * A fixed serialVersionUID keeps Java serialization's version check stable when fields change.
	 */
	private static final long serialVersionUID = 1L;
	@Expose
	public boolean success;	
	
	@Expose
    public List<DrawGiftModel> productList;
}
