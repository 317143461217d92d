package com.belvilor.android.general_video.ui.fragments;

import com.belvilor.android.general_video.config.WaquAPI;

/**
 * 收藏的趣单: the playlist cards the user follows, paged like the praised videos; the page
 * reloads it when a playlist's detail page returns a change.
 */
public class KeepedPlaylistFragment extends MyPraiseVideoFragment {

	public static KeepedPlaylistFragment getInstance() {
		return new KeepedPlaylistFragment();
	}

	@Override
	public String getFragmentRefer() {
		return "pkeepedpl";
	}

	@Override
	protected String getListUrl() {
		return WaquAPI.getInstance().KEPT_PLAYLISTS;
	}
}
