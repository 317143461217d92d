package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.io.Serializable;
import java.util.List;

/**
 * 新用户推荐搜索词
 */
public class NewUserRecomContent extends DataContent {

	@Expose
	public List<RecomSearch> recomSearchs;

	/**
	 * 一组搜索词: name is the profile (general_aged, general_child, general_women, else men).
	 */
	public static class RecomSearch implements Serializable {
		@Expose
		public String name;
		@Expose
		public List<String> data;
	}
}
