/*
 * DAO for the LdwEvent table with EventDao's queries; getInstance returns DaoManager's shared
 * instance.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.LdwEvent;

public class LdwEventDao extends EventDao<LdwEvent> {

	public LdwEventDao() {
		super(LdwEvent.class);
	}

	public static LdwEventDao getInstance() {
		return DaoManager.getDao(LdwEventDao.class);
	}
}
