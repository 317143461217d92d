package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 统计事件, kept until it is sent (isSend 1). The kinds below each have their own table.
 */
@DatabaseTable(tableName = "event")
public class Event {

	@DatabaseField(generatedId = true)
	public long id;
	@DatabaseField(index = true)
	public String refer;
	@DatabaseField
	public long rseq;
	@DatabaseField
	public int position;
	@DatabaseField
	public int isSend;
	/** hashCode of the item shown */
	@DatabaseField
	public int hash;
	@DatabaseField
	public String cid;
	@DatabaseField
	public String ctag;

	public Event() {
	}

	public Event(int hash, String refer) {
		this.hash = hash;
		this.refer = refer;
	}
}
