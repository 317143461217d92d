/*
 * Plain DAO for Snap rows, using only AbstractDao's generic operations.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.Snap;

public class SnapDao extends AbstractDao<Snap> {

	public SnapDao() {
		super(Snap.class);
	}
}
