package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 开播前检查: success, or msg with the reason code ("999" banned, with cause and forbiddenEndTime).
 */
public class LivePosterAvailableContent extends DataContent {

	@Expose
	public boolean success;
	@Expose
	public String msg;
	@Expose
	public String cause;
	@Expose
	public long forbiddenEndTime;
}
