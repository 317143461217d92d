/*
 * DAO for DownloadVideo rows, shared through DaoManager; the no-argument list puts the highest
 * updateTime first.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.DownloadVideo;

import java.util.List;

public class DownloadVideoDao extends DownloadableVideoDao<DownloadVideo> {

	public DownloadVideoDao() {
		super(DownloadVideo.class);
	}

	public static DownloadVideoDao getInstance() {
		return DaoManager.getDao(DownloadVideoDao.class);
	}

	public List<DownloadVideo> getDownloadedList() {
		return getDownloadedList(true);
	}
}
