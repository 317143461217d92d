/*
 * A HomeRecomFragment set up with a Category whose cid is "3" and the given rseq; all loading and
 * display come from the parent class.
 */
package com.belvilor.android.general_video.ui.fragments;

import com.belvilor.android.framework.store.model.Category;

/**
 * 订阅频道 (分类 cid "3"): 关注的话题和关注用户的视单里的视频, 服务器按订阅关系给出
 */
public class UserAttentionPlFragment extends HomeRecomFragment {

	public static UserAttentionPlFragment getInstance(long rseq) {
		Category cat = new Category();
		cat.cid = "3";
		return withArguments(new UserAttentionPlFragment(), rseq, cat);
	}
}
