/*
 * DAO for ScanVideo rows, saved one row per wid as VideoDao does; shared through DaoManager.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.ScanVideo;

public class ScanVideoDao extends VideoDao<ScanVideo> {

	public ScanVideoDao() {
		super(ScanVideo.class);
	}

	public static ScanVideoDao getInstance() {
		return DaoManager.getDao(ScanVideoDao.class);
	}}
