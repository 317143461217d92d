/*
 * Holds an opened helper so callers can reach that database's connection and DAOs.
 */
package com.belvilor.android.framework.store.db;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * 一个打开的数据库 (see DatabaseManager.openDatabase).
 */
public class Database {

	private final OrmLiteSqliteOpenHelper mHelper;

	public Database(OrmLiteSqliteOpenHelper helper) {
		mHelper = helper;
	}

	public OrmLiteSqliteOpenHelper getHelper() {
		return mHelper;
	}
}
