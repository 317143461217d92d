/*
 * Server reply that carries a success flag and the list of Site entries describing video sites.
 */
package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.general_video.model.Site;

import java.util.List;

/**
 * 视频网站列表
 */
public class VideoSiteContent extends DataContent {

	@Expose
	public boolean success;
	@Expose
	public List<Site> dataList;
}
