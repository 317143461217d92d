/*
 * DAO for the LquDianEvent table, with the send-tracking queries inherited from EventDao.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.LquDianEvent;

public class LquDianEventDao extends EventDao<LquDianEvent> {

	public LquDianEventDao() {
		super(LquDianEvent.class);
	}
}
