/*
 * Hands out fresh DAOs for five tables, each pointed at the helper this session was built with
 * instead of the app's default database.
 */
package com.belvilor.android.framework.store.db;

import com.belvilor.android.framework.store.dao.AbstractDao;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.MTDownloadSplitterDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * The DAOs of a database opened by DaoMaster.
 */
public class DaoSession {

	private final OrmLiteSqliteOpenHelper mHelper;

	DaoSession(OrmLiteSqliteOpenHelper helper) {
		mHelper = helper;
	}

	private <D extends AbstractDao<?>> D bind(D dao) {
		// Runs after the constructor has taken DaoManager's helper, so the DAO ends up reading and
		// writing this session's database.
		dao.setHelper(mHelper);
		return dao;
	}

	/**
	 * A new instance on every call; nothing is cached here.
	 */
	public HisVideoDao getHisVideoDao() {
		return bind(new HisVideoDao());
	}

	public KeepVideoDao getKeepVideoDao() {
		return bind(new KeepVideoDao());
	}

	public MTDownloadSplitterDao getMTDownloadSplitterDao() {
		return bind(new MTDownloadSplitterDao());
	}

	public TopicDao getTopicDao() {
		return bind(new TopicDao());
	}

	public UserInfoDao getUserInfoDao() {
		return bind(new UserInfoDao());
	}
}
