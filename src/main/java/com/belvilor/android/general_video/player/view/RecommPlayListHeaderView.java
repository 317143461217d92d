/*
 * Playlist header that also hands the player its next video: given the current video, it steps one
 * place forward in the inherited playlist and wraps round to the start.
 */
package com.belvilor.android.general_video.player.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;

import unnamed.NextVideoProvider;

public class RecommPlayListHeaderView extends PlayListHeaderView implements NextVideoProvider {

	public RecommPlayListHeaderView(Context context, String source) {
		super(context, source);
	}

	public RecommPlayListHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecommPlayListHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected String getRefer() {
		return "pplay_qd";
	}

	@Override
	public Video getNextVideo(Video video) {
		// Stays null when there is no playlist or its list is empty.
		Video nextVideo = null;
		if (mPlayList != null && !CommonUtil.isEmpty(mPlayList.getList())) {
			if (mPlayList.getList().contains(video)) {
				// Wraps at the end: with three videos and the current one at index 2, index
				// becomes 3, so it resets to 0.
				int index = mPlayList.getList().indexOf(video) + 1;
				if (index >= mPlayList.getList().size()) {
					index = 0;
				}
				nextVideo = mPlayList.getList().get(index);
			} else {
				// A video that is not in the list restarts play from the first entry.
				nextVideo = mPlayList.getList().get(0);
			}
		}
		return nextVideo;
	}
}
