/*
 * DAO for the LPLiveEvent table, with the send-tracking queries inherited from EventDao.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.LPLiveEvent;

public class LpLiveEventDao extends EventDao<LPLiveEvent> {

	public LpLiveEventDao() {
		super(LPLiveEvent.class);
	}
}
