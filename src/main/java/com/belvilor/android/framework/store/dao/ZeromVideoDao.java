/*
 * ZeromVideo DAO shared through DaoManager, with DownloadableVideoDao's download queries.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.ZeromVideo;

/**
 * 零秒广场的视频
 */
public class ZeromVideoDao extends DownloadableVideoDao<ZeromVideo> {

	public ZeromVideoDao() {
		super(ZeromVideo.class);
	}

	public static ZeromVideoDao getInstance() {
		return DaoManager.getDao(ZeromVideoDao.class);
	}}
