package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 播放前广告: url of the ad video, empty when there is none.
 */
public class PlayAdContent extends DataContent {

	@Expose
	public String url;
}
