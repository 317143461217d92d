/*
 * DAO for KeepVideo rows, shared through DaoManager. It splits them by keepDownload: rows with a
 * nonzero value are listed by updateTime, and rows with 0 can be listed or deleted in bulk.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * 收藏的视频
 */
public class KeepVideoDao extends DownloadableVideoDao<KeepVideo> {

	public KeepVideoDao() {
		super(KeepVideo.class);
	}

	public static KeepVideoDao getInstance() {
		return DaoManager.getDao(KeepVideoDao.class);
	}

	/**
	 * Same as getDownloadedList(true): finished downloads, highest updateTime first.
	 */
	public List<KeepVideo> getDownloadedStatusList() {
		return getDownloadedList(true);
	}

	/**
	 * The videos kept with a download (done or waiting), last kept first.
	 */
	public List<KeepVideo> getDownloadedListByFavorTime() {
		// ne 0 keeps every nonzero keepDownload value; ascending false puts the largest updateTime
		// first.
		return query(builder -> builder.orderBy("updateTime", false).where().ne("keepDownload", 0).query());
	}

	/**
	 * The videos kept without a local copy (keepDownload 0).
	 */
	public List<KeepVideo> getUnCopyKeptVideos() {
		return query(builder -> builder.where().eq("keepDownload", 0).query());
	}

	public void delUnCopyKeptVideos(UserInfo userInfo) {
		try {
			DeleteBuilder<KeepVideo, Object> builder = dao().deleteBuilder();
			builder.where().eq("keepDownload", 0);
			// Removes every row with keepDownload 0 in one statement; a failure is logged.
			builder.delete();
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}
}
