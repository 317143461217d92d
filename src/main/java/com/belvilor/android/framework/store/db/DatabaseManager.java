package com.belvilor.android.framework.store.db;

import com.belvilor.android.framework.Application;

/**
 * Opens a database of the app's schema by its file name in the app's database folder.
 */
public class DatabaseManager {

	public Database openDatabase(String name) {
		return new Database(new DatabaseHelper(Application.getInstance(), name, DatabaseHelper.DATABASE_VERSION));
	}
}
