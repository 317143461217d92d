/*
 * One topic, read from JSON and stored in table topic keyed by cid; its children (childrenCount,
 * childrens) travel only in JSON and are never stored.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * 话题 (频道). status 1: liked by the user.
 */
@DatabaseTable(tableName = "topic")
public class Topic implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	@DatabaseField(id = true)
	public String cid;
	@Expose
	@DatabaseField
	public String name;
	@Expose
	@DatabaseField
	public int status;
	@Expose
	@DatabaseField
	public int likeCount;
	@Expose
	@DatabaseField
	public boolean headline;
	@Expose
	public int childrenCount;
	@Expose
	public List<Topic> childrens;

	/** one topic per cid (the hot topics' history holds copies) */
	@Override
	public boolean equals(Object o) {
		// Two topics match when their cids match; a topic with a null cid equals only itself, and
		// hashCode then falls back to identity, so equals and hashCode stay consistent in sets and
		// maps.
		return this == o || (cid != null && o instanceof Topic && cid.equals(((Topic) o).cid));
	}

	@Override
	public int hashCode() {
		return cid == null ? super.hashCode() : cid.hashCode();
	}
}
