/*
 * Bundles a PlayList, its ScanVideo list and the current video and tab indices into one
 * Serializable object whose fields are all marked @Expose for Gson.
 */
package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.ScanVideo;

import java.io.Serializable;
import java.util.ArrayList;

public class PlaylistContent implements Serializable{

	/**
	 * Java serialization of this object also needs PlayList and ScanVideo to be Serializable,
	 * since both are held as fields.
	 */
	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public PlayList playlist;
	@Expose
	public ArrayList<ScanVideo> datas;
	/**
	 * 当前视频position
	 */
	@Expose
	public int pos;
	/**
	 * 当前标签下标
	 */
	@Expose
	public int currentTab;
	/**
	 * 总体标签的总下标
	 */
	@Expose
	public int posOfTab;
	@Expose
	public ArrayList<String> tabs;
}
