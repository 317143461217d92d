/*
 * Holder of public fields that the nexters fill in: the video to play or the recommended cards,
 * plus source and tab codes. It implements Serializable with a fixed serialVersionUID.
 */
package com.belvilor.android.general_video.player.playnext;

import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.content.CardContent;

import java.io.Serializable;
import java.util.List;

/**
 * 下一个的时候播放内容的封装
 * @ClassName: VideoContext
 */
public class VideoContext implements Serializable{
	private static final long serialVersionUID = -1227939717518142102L;

	/**本地第一个缓存片段*/
	public List<Snap> snapList;
	
	/**要播放的视频*/
	public Video video;

	/**播放来源*/
	public int videoSource;

	/**相关 播放推荐的数据列表*/
	public List<CardContent.Card> cardList;

	public boolean showConfirm;

	/**
	 * Set to 1 by RelateVideoNexter and to 3 by LocalVideoNexter.
	 */
	public int showTab;
}
