/*
 * A clip display event in lqudian_event; the constructor records qudianId and the channel cid and
 * ctag with Event's hash and refer, and isSend starts at 0.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 神剪辑展示
 */
@DatabaseTable(tableName = "lqudian_event")
public class LquDianEvent extends Event {

	@DatabaseField
	public String qudianId;

	public LquDianEvent() {
	}

	public LquDianEvent(String qudianId, String cid, String ctag, int hash, String refer) {
		super(hash, refer);
		this.qudianId = qudianId;
		this.cid = cid;
		this.ctag = ctag;
	}
}
