/*
 * Opens the app's SQLite schema through ORMLite and creates every table in TABLES that the
 * database lacks. onCreate and onUpgrade do the same work, so a version bump adds new tables but
 * leaves the columns of existing ones unchanged. A second constructor wraps a database that is
 * already open, so DaoSession can read another database with the same DAOs.
 */
package com.belvilor.android.framework.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.store.model.DownloadVideo;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.store.model.Event;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.LBanEvent;
import com.belvilor.android.framework.store.model.LPLiveEvent;
import com.belvilor.android.framework.store.model.LPlwEvent;
import com.belvilor.android.framework.store.model.LadEvent;
import com.belvilor.android.framework.store.model.LcwEvent;
import com.belvilor.android.framework.store.model.LddEvent;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.LpwEvent;
import com.belvilor.android.framework.store.model.LquDianEvent;
import com.belvilor.android.framework.store.model.MTDownloadSplitter;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.general_video.feedback.FbMessage;
import com.belvilor.android.general_video.feedback.FbMessageSession;
import com.belvilor.android.general_video.feedback.Feedback;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据库: creates the app's tables; an upgrade adds the tables a database lacks.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Raising this makes onUpgrade run for older files, and that upgrade only adds missing tables.
	 */
	public static final int DATABASE_VERSION = 1;

	/**
	 * Every entity that gets a table. A new model class must be added here, or its table is never
	 * created; tables are created in this order.
	 */
	private static final Class<?>[] TABLES = {UserInfo.class, Topic.class, Category.class, PlayList.class,
			Snap.class, SearchHistory.class, DynamicPic.class, MTDownloadSplitter.class, HisVideo.class,
			KeepVideo.class, OfflineVideo.class, ZeromVideo.class, ScanVideo.class, DownloadVideo.class,
			UploadingVideo.class, Feedback.class, FbMessage.class, FbMessageSession.class, Event.class,
			LdwEvent.class, LpwEvent.class, LcwEvent.class, LPlwEvent.class, LadEvent.class, LBanEvent.class,
			LddEvent.class, LPLiveEvent.class, LquDianEvent.class};

	public DatabaseHelper(Context context, String name, int version) {
		// A null factory keeps the platform's default cursor factory.
		super(context, name, null, version);
	}

	/**
	 * A helper over a database opened elsewhere (see DaoMaster).
	 */
	DatabaseHelper(Context context, SQLiteDatabase db) {
		// The open helper's own database goes unused because connectionSource is replaced with one
		// over db, so every DAO from this helper reads and writes db.
		super(context, null, null, DATABASE_VERSION);
		connectionSource = new AndroidConnectionSource(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		createTables(connectionSource);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// No data or columns are migrated; a column added to an existing model is not added to its
		// table.
		createTables(connectionSource);
	}

	private void createTables(ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				// A table already present is skipped, so running this on every upgrade is
				// harmless.
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		} catch (SQLException e) {
			// These callbacks cannot throw SQLException, so a failure stops the open with an
			// unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
