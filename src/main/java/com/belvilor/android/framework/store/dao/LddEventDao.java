/*
 * DAO for the LddEvent table, with EventDao's send-tracking queries.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.LddEvent;

public class LddEventDao extends EventDao<LddEvent> {

	public LddEventDao() {
		super(LddEvent.class);
	}
}
