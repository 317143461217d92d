/*
 * A topic display event in lpw_event; the constructor keeps the topic's cid and rseq with Event's
 * hash and refer, leaving otherinfo null.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 话题展示 (ldc)
 */
@DatabaseTable(tableName = "lpw_event")
public class LpwEvent extends Event {

	@DatabaseField
	public String otherinfo;

	public LpwEvent() {
	}

	public LpwEvent(String cid, int hash, String refer, long rseq) {
		super(hash, refer);
		this.cid = cid;
		this.rseq = rseq;
	}
}
