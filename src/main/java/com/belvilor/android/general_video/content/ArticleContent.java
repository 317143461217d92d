/*
 * Carries one article together with the topics returned alongside it; both are plain Gson-bound
 * fields with no logic of their own.
 */
package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_video.article.model.Article;

import java.util.List;

/**
 * 文章详情
 */
public class ArticleContent extends DataContent {

	@Expose
	public Article article;
	@Expose
	public List<Topic> topics;
}
