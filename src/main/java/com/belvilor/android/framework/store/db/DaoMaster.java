package com.belvilor.android.framework.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.Application;
import com.j256.ormlite.support.ConnectionSource;

/**
 * Reads a database of another profile (e.g. the child one): open it with OpenHelper, then read it
 * through newSession().
 */
public class DaoMaster {

	private final SQLiteDatabase mDb;

	public DaoMaster(SQLiteDatabase db, int schemaVersion) {
		mDb = db;
	}

	public DaoSession newSession() {
		return new DaoSession(new DatabaseHelper(Application.getInstance(), mDb));
	}

	public interface DatabaseOnUpgradeListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	/**
	 * Creates the tables of a new database; an upgrade adds missing tables, then tells the listener.
	 */
	public static class OpenHelper extends DatabaseHelper {

		private DatabaseOnUpgradeListener mListener;

		public OpenHelper(Context context, String name, int version) {
			super(context, name, version);
		}

		public void setOnUpgradeListener(DatabaseOnUpgradeListener listener) {
			mListener = listener;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
			super.onUpgrade(db, connectionSource, oldVersion, newVersion);
			if (mListener != null) {
				mListener.onUpgrade(db, oldVersion, newVersion);
			}
		}
	}
}
