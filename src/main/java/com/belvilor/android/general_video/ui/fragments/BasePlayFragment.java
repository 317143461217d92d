package com.belvilor.android.general_video.ui.fragments;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.content.CardContent;

import java.util.List;

/**
 * 播放页下方的标签页 (相关/本地): 播完一个视频时, 由它给出下一个要播的视频和推荐卡片。
 */
public abstract class BasePlayFragment extends BaseFragment {

	/** 下一个要播的视频, 没有时为 null */
	public abstract Video getPlayNexter();

	/** 播完后推荐的卡片列表; 相关/本地标签页没有, 为 null */
	public List<CardContent.Card> getRecommVideos() {
		return null;
	}
}
