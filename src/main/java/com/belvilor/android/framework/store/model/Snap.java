/*
 * One clip, read from JSON through @Expose and cached by ORMLite in table snap, keyed by qudianId.
 * Only its id, title, images, owner, ctag, creation time and duration are stored; getTopic returns
 * the first topic, or null when there is none.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 神剪辑 (趣点)
 */
@DatabaseTable(tableName = "snap")
public class Snap implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	@Expose
	public String qudianId;
	@Expose
	@DatabaseField
	public String title;
	@Expose
	@DatabaseField
	public String imgUrl;
	@Expose
	@DatabaseField
	public String localPath;
	@Expose
	@DatabaseField
	public String uid;
	@Expose
	@DatabaseField
	public String ctag;
	@Expose
	@DatabaseField
	public long created;
	@Expose
	public int watchNum;
	@Expose
	public int favNum;
	@Expose
	@DatabaseField
	public long duration;
	@Expose
	public int width;
	@Expose
	public int height;
	@Expose
	public String imgColor;
	@Expose
	public boolean isUpvoted;
	@Expose
	public UserInfo userInfo;
	@Expose
	public ArrayList<Topic> topics;

	public Topic getTopic() {
		return topics == null || topics.isEmpty() ? null : topics.get(0);
	}
}
