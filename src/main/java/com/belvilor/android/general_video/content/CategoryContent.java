/*
 * Wraps the user's category list as a single Gson field; the list stays null if the response omits
 * it.
 */
package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;

import java.util.List;

import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Category;

/**
 * 用户的分类 (首页频道) 列表
 */
public class CategoryContent extends DataContent {

	@Expose
	public List<Category> userCateList;
}
