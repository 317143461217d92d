package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.DownloadableVideo;

import java.util.List;

/**
 * Videos kept on the device, by the time they were taken.
 */
public class DownloadableVideoDao<T extends DownloadableVideo> extends VideoDao<T> {

	public DownloadableVideoDao(Class<T> clazz) {
		super(clazz);
	}

	/**
	 * The videos whose download is done.
	 */
	public List<T> getDownloadedList(boolean desc) {
		return query(builder -> builder.orderBy("updateTime", !desc)
				.where().eq("downloadStatus", DownloadableVideo.STATUS_DOWNLOADED).query());
	}

	/**
	 * The downloaded videos not yet shown in the local list.
	 */
	public List<T> getDownloadUnScanedList() {
		return query(builder -> builder.orderBy("updateTime", false)
				.where().eq("downloadStatus", DownloadableVideo.STATUS_DOWNLOADED).and().eq("scaned", 0).query());
	}
}
