/*
 * DAO for the LcwEvent table, with EventDao's send-tracking queries.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.LcwEvent;

public class LcwEventDao extends EventDao<LcwEvent> {

	public LcwEventDao() {
		super(LcwEvent.class);
	}
}
