/*
 * Wraps the recommended lives as one Gson-bound list; no paging position comes with it.
 */
package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Live;

import java.util.List;

/**
 * 推荐直播列表
 */
public class LiveContent extends DataContent {

	@Expose
	public List<Live> lives;
}
