/*
 * Response of the snap media-info request: SnapPlayActivity shows it in the header, plays the
 * first address in video.urls and fills the related-snap row from relateSnaps.
 */
package com.belvilor.android.general_video.snap.content;

import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.content.CardContent;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 快拍的媒体信息: 它剪自的视频 (sourceVideo, ct 为 "v" 时带 video), 它自己的播放地址 (video.urls)
 * 和相关快拍。
 */
public class MediaInfoContent extends DataContent {
	@Expose
	public CardContent.Card sourceVideo;
	@Expose
	public Video video;
	@Expose
	public List<Snap> relateSnaps;
}
