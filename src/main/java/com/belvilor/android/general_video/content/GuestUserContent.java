/*
 * Wraps the single GuestInfo returned for a guest user; guest is null when the response omits it.
 */
package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.GuestInfo;

/**
 * 游客信息
 */
public class GuestUserContent extends DataContent {

	@Expose
	public GuestInfo guest;
}
