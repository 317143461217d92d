/*
 * Passes the current video and the PlayActivity player's play view to the VideoActionBar base. The
 * view must therefore be created with a PlayActivity as its context, or setCurVideo fails on the
 * cast.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.content.Context;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.player.view.VideoActionBar;
import com.belvilor.android.general_video.ui.PlayActivity;

/**
 * 播放窗底部的动作栏 (收藏、缓存、分享、抓屏、投屏), 跟着当前视频
 */
public class VideoDescActionBar extends VideoActionBar {

	public VideoDescActionBar(Context context) {
		super(context);
	}

	public void setCurVideo(Video video) {
		setVideo(video, ((PlayActivity) getContext()).mPlayer.getPlayView());
	}

	/** 横竖屏切换后按播放模式重设按钮 */
	public void resetCurVideo() {
		resetVideo();
	}

	/** 视频描述在相关列表的头部显示, 动作栏不带描述 */
	public void setVideoDesc(boolean showDesc) {
	}
}
