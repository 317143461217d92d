package com.belvilor.android.general_video.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.MTDownloadSplitter;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 升级: a database written by an older version gets the columns its tables lack.
 */
public class UpdateUtil {

	/** The tables read from an old database (see MergeChildDataTask). */
	private static final Class<?>[] TABLES = {HisVideo.class, KeepVideo.class, MTDownloadSplitter.class, Topic.class,
			UserInfo.class};

	/**
	 * Adds each column the current models have and an old table lacks, so the old rows can be read.
	 */
	public static void checkDbUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ConnectionSource connectionSource = new AndroidConnectionSource(db);
		try {
			for (Class<?> table : TABLES) {
				addMissingColumns(db, connectionSource, table);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T> void addMissingColumns(SQLiteDatabase db, ConnectionSource connectionSource, Class<T> clazz)
			throws SQLException {
		TableInfo<T, ?> info = new TableInfo<T, Object>(connectionSource, null, clazz);
		String tableName = info.getTableName();
		Set<String> columns = new HashSet<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + tableName + "\")", null);
		try {
			while (cursor.moveToNext()) {
				columns.add(cursor.getString(cursor.getColumnIndex("name")));
			}
		} finally {
			cursor.close();
		}
		DatabaseType databaseType = connectionSource.getDatabaseType();
		for (FieldType field : info.getFieldTypes()) {
			if (field.isId() || field.isGeneratedId() || columns.contains(field.getColumnName())) {
				continue;
			}
			StringBuilder sb = new StringBuilder("ALTER TABLE ");
			databaseType.appendEscapedEntityName(sb, tableName);
			sb.append(" ADD COLUMN ");
			databaseType.appendColumnArg(tableName, sb, field, new ArrayList<String>(), new ArrayList<String>(),
					new ArrayList<String>(), new ArrayList<String>());
			db.execSQL(sb.toString());
		}
	}
}
