package com.belvilor.android.framework.parser;

import java.util.ArrayList;
import java.util.List;

import android.net.Uri;

import com.belvilor.android.framework.store.model.PlayUrl;
import com.belvilor.android.framework.store.model.Video;

/**
 * 由视频的地址列表得出播放地址，结果写入 VideoResolu
 */
public class VideoUrlParser {

	/**
	 * 从第一个地址开始
	 */
	public void parse(Video video, VideoResolu resolu, boolean online) {
		List<PlayUrl> playUrls = video.getUrls();
		// With no urls, index and playUrl are left as they were and urls becomes null.
		if (playUrls == null || playUrls.isEmpty()) {
			resolu.urls = null;
			return;
		}
		resolu.index = 0;
		resolu.playUrl = playUrls.get(0);
		parseByType(video, resolu, online);
	}

	/**
	 * 解析已选定的 resolu.playUrl
	 */
	public void parseByType(Video video, VideoResolu resolu, boolean online) {
		ArrayList<String> urls = new ArrayList<String>();
		// A missing or empty url leaves urls empty rather than null, and resoluType unchanged.
		if (resolu.playUrl != null && resolu.playUrl.url != null && resolu.playUrl.url.length() > 0) {
			urls.add(resolu.playUrl.url);
			String path = Uri.parse(resolu.playUrl.url).getPath();
			int dot = path == null ? -1 : path.lastIndexOf('.');
			resolu.resoluType = dot < 0 ? "" : path.substring(dot + 1);
		}
		resolu.urls = urls;
	}
}
