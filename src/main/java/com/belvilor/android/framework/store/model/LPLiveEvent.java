/*
 * A display event for a live room or user, stored in lplive_event; the constructor fills lsid with
 * Event's hash and refer, and leaves uid and liveStatus at their defaults.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 直播 / 用户展示
 */
@DatabaseTable(tableName = "lplive_event")
public class LPLiveEvent extends Event {

	@DatabaseField
	public String lsid;
	@DatabaseField
	public String uid;
	@DatabaseField
	public int liveStatus;

	public LPLiveEvent() {
	}

	public LPLiveEvent(String lsid, int hash, String refer) {
		super(hash, refer);
		this.lsid = lsid;
	}
}
