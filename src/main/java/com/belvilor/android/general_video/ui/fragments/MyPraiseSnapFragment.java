package com.belvilor.android.general_video.ui.fragments;

import com.belvilor.android.general_video.config.WaquAPI;

/**
 * 我赞过的趣点: the snap cards the user praised, paged like the praised videos.
 */
public class MyPraiseSnapFragment extends MyPraiseVideoFragment {

	public static MyPraiseSnapFragment getInstance() {
		return new MyPraiseSnapFragment();
	}

	@Override
	public String getFragmentRefer() {
		return "ppraise_snap";
	}

	@Override
	protected String getListUrl() {
		return WaquAPI.getInstance().MY_PRAISE_SNAP_URL;
	}
}
