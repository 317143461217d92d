/*
 * Plain DAO for PlayList rows; getInstance returns the one instance DaoManager caches for this
 * class.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.PlayList;

public class PlaylistDao extends AbstractDao<PlayList> {

	public PlaylistDao() {
		super(PlayList.class);
	}

	public static PlaylistDao getInstance() {
		return DaoManager.getDao(PlaylistDao.class);
	}}
