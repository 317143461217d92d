package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;

import java.util.List;

import unnamed.bof;

public class NaviTagContent extends bof{

	public static final String NAVI_TAG_RECOMM = "推荐";
	public static final String NAVI_TAG_FOLLOW = "关注";

	@Expose
	public boolean success;
	@Expose
	public List<String> tags;
}
