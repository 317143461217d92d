package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.HisVideo;

import java.util.List;

/**
 * 播放记录, newest first.
 */
public class HisVideoDao extends VideoDao<HisVideo> {

	public HisVideoDao() {
		super(HisVideo.class);
	}

	public static HisVideoDao getInstance() {
		return DaoManager.getDao(HisVideoDao.class);
	}

	public List<HisVideo> getVideos() {
		return query(builder -> builder.orderBy("updateTime", false).query());
	}

	/**
	 * The latest count videos, newest first.
	 */
	public List<HisVideo> getVideos(long count) {
		return query(builder -> builder.orderBy("updateTime", false).limit(count).query());
	}

	/**
	 * The videos watched after earlier and up to later.
	 */
	public List<HisVideo> getHisVideoBetweenSpecTime(long later, long earlier) {
		return query(builder -> builder.orderBy("updateTime", false)
				.where().le("updateTime", later).and().gt("updateTime", earlier).query());
	}
}
