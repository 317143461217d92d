/*
 * An ad display event in lad_event; the constructor passes a hash of 0 to Event, so the ad is
 * named by ladId, with time and rseq kept beside it.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 广告展示
 */
@DatabaseTable(tableName = "lad_event")
public class LadEvent extends Event {

	@DatabaseField
	public String time;
	@DatabaseField
	public String ladId;
	@DatabaseField
	public String type;
	@DatabaseField
	public String title;

	public LadEvent() {
	}

	public LadEvent(String time, String ladId, String refer, long rseq) {
		super(0, refer);
		this.time = time;
		this.ladId = ladId;
		this.rseq = rseq;
	}
}
