/*
 * Keeps one helper for the app's default database and one instance of each DAO class, all under
 * the class lock. When the Application instance changes, the helper is reopened and every cached
 * DAO is dropped, so DAOs built on the old helper are not handed out again.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.store.db.DatabaseHelper;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * One DAO of each kind, on the app's database, opened on first use.
 */
public class DaoManager {

	private static Application sApplication;
	private static OrmLiteSqliteOpenHelper sHelper;
	private static final Map<Class<?>, Object> sDaos = new HashMap<Class<?>, Object>();

	static synchronized OrmLiteSqliteOpenHelper getHelper() {
		// A new Application (a new process) opens its own database.
		if (sHelper == null || sApplication != Application.getInstance()) {
			sApplication = Application.getInstance();
			sHelper = new DatabaseHelper(sApplication, Config.DEFAULT_DATABASE, DatabaseHelper.DATABASE_VERSION);
			sDaos.clear();
		}
		return sHelper;
	}

	public static synchronized <D> D getDao(Class<D> clazz) {
		// Called first so a changed Application clears the cache before the lookup.
		getHelper();
		Object dao = sDaos.get(clazz);
		if (dao == null) {
			try {
				// Needs a public no-argument constructor; a failure is rethrown with the class
				// name.
				dao = clazz.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException(clazz.getName(), e);
			}
			sDaos.put(clazz, dao);
		}
		return clazz.cast(dao);
	}
}
