package com.belvilor.android.general_video.content;

import com.belvilor.android.general_video.live.model.Poster;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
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
	/** 主播的海报库 (封面图) */
	@Expose
	public ArrayList<Poster> posters;
}
