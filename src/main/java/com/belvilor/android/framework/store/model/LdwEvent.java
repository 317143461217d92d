/*
 * A video display event in ldw_event; the constructor records wid and the channel (cid, ctag) with
 * Event's hash and refer, while offlineable, keepable, autoOffline and the referring fields stay
 * zero or null until set.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 视频展示 (ldw)
 */
@DatabaseTable(tableName = "ldw_event")
public class LdwEvent extends Event {

	@DatabaseField
	public String wid;
	@DatabaseField
	public int offlineable;
	@DatabaseField
	public int keepable;
	@DatabaseField
	public int autoOffline;
	@DatabaseField
	public String referCid;
	@DatabaseField
	public String referWid;
	@DatabaseField
	public String query;

	public LdwEvent() {
	}

	public LdwEvent(String wid, String cid, String ctag, int hash, String refer) {
		super(hash, refer);
		this.wid = wid;
		this.cid = cid;
		this.ctag = ctag;
	}
}
