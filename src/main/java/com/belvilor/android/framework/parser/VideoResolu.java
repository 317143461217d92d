/*
 * Mutable holder filled in by VideoUrlParser for one playback.
 */
package com.belvilor.android.framework.parser;

import java.util.ArrayList;

import com.belvilor.android.framework.store.model.PlayUrl;

/**
 * 一次播放的地址解析状态：当前候选地址（index、playUrl）和解析出的播放地址 urls
 */
public class VideoResolu {

	public enum Resolu {
		NORMAL
	}

	public String wid;
	public String resolu;
	/** 当前地址的文件类型（扩展名） */
	public String resoluType;
	/** 当前地址在视频地址列表中的位置，未选时为 -1 */
	public int index = -1;
	public PlayUrl playUrl;
	public ArrayList<String> urls;

	public VideoResolu(String wid, Resolu resolu) {
		this.wid = wid;
		// Stores the enum's lowercase name, so NORMAL becomes "normal".
		this.resolu = resolu.name().toLowerCase();
	}
}
