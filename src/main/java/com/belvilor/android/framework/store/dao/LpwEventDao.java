/*
 * DAO for the LpwEvent table with EventDao's queries; getInstance returns DaoManager's shared
 * instance.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.LpwEvent;

public class LpwEventDao extends EventDao<LpwEvent> {

	public LpwEventDao() {
		super(LpwEvent.class);
	}

	public static LpwEventDao getInstance() {
		return DaoManager.getDao(LpwEventDao.class);
	}
}
