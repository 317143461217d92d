/*
 * A playlist display event in lplw_event; the constructor sets plId with Event's hash and refer,
 * and the referring cid and wid, query, syb, wids and otherInfo stay null or zero until assigned.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 趣单展示
 */
@DatabaseTable(tableName = "lplw_event")
public class LPlwEvent extends Event {

	@DatabaseField
	public String plId;
	@DatabaseField
	public String referCid;
	@DatabaseField
	public String referWid;
	@DatabaseField
	public String query;
	@DatabaseField
	public int syb;
	@DatabaseField
	public String wids;
	@DatabaseField
	public String otherInfo;

	public LPlwEvent() {
	}

	public LPlwEvent(String plId, int hash, String refer) {
		super(hash, refer);
		this.plId = plId;
	}
}
