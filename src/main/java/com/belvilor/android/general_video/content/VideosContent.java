/*
 * A page of ScanVideo items with its next-page marker, plus ads and recommended topics. Gson fills
 * the ads and topics into private fields, and callers read them only through the getters.
 */
package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Ad;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

/**
 * 视频列表: last_post is the start of the next page.
 */
public class VideosContent extends DataContent {

	@Expose
	public List<ScanVideo> datas;
	/**
	 * Unlike the int page offsets in the other replies, this marker is held as a String, so it is
	 * carried as text.
	 */
	@Expose
	public String last_post;
	@Expose
	private List<Ad> ads;
	@Expose
	private List<Topic> recomTopics;

	public List<Ad> getAds() {
		return ads;
	}

	public List<Topic> getRecomTopics() {
		return recomTopics;
	}
}
