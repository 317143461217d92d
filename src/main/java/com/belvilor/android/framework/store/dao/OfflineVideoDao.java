package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.OfflineVideo;
import com.j256.ormlite.stmt.SelectArg;

import java.util.List;

/**
 * 离线视频
 */
public class OfflineVideoDao extends DownloadableVideoDao<OfflineVideo> {

	public OfflineVideoDao() {
		super(OfflineVideo.class);
	}

	public static OfflineVideoDao getInstance() {
		return DaoManager.getDao(OfflineVideoDao.class);
	}

	/**
	 * Every offline video, done or not, newest first.
	 */
	public List<OfflineVideo> getDownloadVideos() {
		return query(builder -> builder.orderBy("updateTime", false).query());
	}

	/**
	 * The downloaded videos whose title holds keyword (all of them for an empty one).
	 */
	public List<OfflineVideo> getVideosForTitleLike(String keyword, boolean asc) {
		return query(builder -> builder.orderBy("updateTime", asc).where()
				.eq("downloadStatus", OfflineVideo.STATUS_DOWNLOADED).and()
				.like("title", new SelectArg("%" + (keyword == null ? "" : keyword) + "%")).query());
	}
}
