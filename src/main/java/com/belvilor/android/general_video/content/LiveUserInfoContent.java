package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;

/**
 * 直播及主播信息: success, or msg with the reason code; live and anchor as the request gives them.
 */
public class LiveUserInfoContent extends DataContent {

	@Expose
	public boolean success;
	@Expose
	public String msg;
	@Expose
	public Live live;
	@Expose
	public Anchor anchor;
}
