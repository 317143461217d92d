/*
 * Opens the playlist detail page through the shared start, so extras, analytics and request code
 * are the same. Only getRefer differs, and it reaches the adapter, status view and follow calls.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;

import com.belvilor.android.framework.store.model.PlayList;

/**
 * 榜单趣单(type 2)详情: the playlist page under its own refer.
 */
public class TopPlayListDetailActivity extends PlayListDetailActivity {

	public static void invoke(Context context, PlayList playList, String refer, String sinfo, String clickPart) {
		start(context, TopPlayListDetailActivity.class, playList, refer, sinfo, clickPart);
	}

	@Override
	public String getRefer() {
		return "ptop_qudan";
	}
}
