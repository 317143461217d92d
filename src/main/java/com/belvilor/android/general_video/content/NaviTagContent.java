/*
 * Data holder for a tag list response, carrying a success flag and the tag strings as Gson-exposed
 * fields.
 */
package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;

import java.util.List;

import com.belvilor.android.framework.lib.data.DataContent;

public class NaviTagContent extends DataContent{

	public static final String NAVI_TAG_RECOMM = "推荐";
	public static final String NAVI_TAG_FOLLOW = "关注";

	@Expose
	public boolean success;
	@Expose
	public List<String> tags;
}
