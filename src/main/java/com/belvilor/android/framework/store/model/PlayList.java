/*
 * One playlist, read from JSON through @Expose and cached by ORMLite in table playlist, keyed by
 * id. Its videos and topics travel only in JSON; getList returns the videos list itself, and
 * getTopic returns the first topic, or null when there is none.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 趣单 (播放列表). lastVideoWid: the last video played in it.
 */
@DatabaseTable(tableName = "playlist")
public class PlayList implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	@Expose
	public String id;
	@Expose
	@DatabaseField
	public String name;
	@Expose
	@DatabaseField
	public String image;
	@Expose
	@DatabaseField
	public String ctag;
	@Expose
	@DatabaseField
	public int type;
	@Expose
	@DatabaseField
	public int total;
	@Expose
	@DatabaseField
	public int update_count;
	@Expose
	@DatabaseField
	public int favCount;
	@Expose
	@DatabaseField
	public int watchCount;
	@Expose
	@DatabaseField
	public long update;
	@Expose
	@DatabaseField
	public boolean liked;
	@Expose
	@DatabaseField
	public String lastVideoWid;
	@Expose
	public boolean makeQudan;
	@Expose
	public boolean inSubFlow;
	@Expose
	public boolean isPinned;
	@Expose
	public boolean sensitive;
	@Expose
	public int renameStatus;
	@Expose
	public List<ScanVideo> videos;
	@Expose
	public ArrayList<Topic> topics;

	/** 趣单的视频 */
	public List<ScanVideo> getList() {
		return videos;
	}

	public Topic getTopic() {
		return topics == null || topics.isEmpty() ? null : topics.get(0);
	}
}
