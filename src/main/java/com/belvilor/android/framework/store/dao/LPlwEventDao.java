/*
 * DAO for the LPlwEvent table, with EventDao's send-tracking queries.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.LPlwEvent;

public class LPlwEventDao extends EventDao<LPlwEvent> {

	public LPlwEventDao() {
		super(LPlwEvent.class);
	}
}
