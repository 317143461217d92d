/*
 * Sets up a RecommSnapFragment for the home page's snap category with the arguments "recomm", null
 * and "phome". It forwards the host's three-argument resume to the two-argument one, which takes
 * only the page type and rseq.
 */
package com.belvilor.android.general_video.ui.fragments;

import com.belvilor.android.framework.store.model.Category;

/**
 * 首页推荐里的快拍分类 (cid "snap"): 推荐的快拍。
 */
public class HomeRecomSnapFragment extends RecommSnapFragment {

	public static HomeRecomSnapFragment getInstance(Category category) {
		HomeRecomSnapFragment fragment = new HomeRecomSnapFragment();
		fragment.setArguments(getArgs("recomm", null, "phome"));
		return fragment;
	}

	/** cid 是宿主当前分类, 即本页的 "snap" */
	public void onFragmentResume(String pType, String cid, long rseq) {
		onFragmentResume(pType, rseq);
	}
}
