/*
 * DAO for the LadEvent table, with EventDao's send-tracking queries.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.LadEvent;

public class LadEventDao extends EventDao<LadEvent> {

	public LadEventDao() {
		super(LadEvent.class);
	}
}
