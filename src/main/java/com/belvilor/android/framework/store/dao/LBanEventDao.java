/*
 * DAO for the LBanEvent table, with EventDao's send-tracking queries.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.LBanEvent;

public class LBanEventDao extends EventDao<LBanEvent> {

	public LBanEventDao() {
		super(LBanEvent.class);
	}
}
