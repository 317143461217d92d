package com.belvilor.android.general_video.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.MTDownloadSplitter;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableInfo;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 升级: a database written by an older version gets the columns its tables lack; a newer version of
 * the app is offered once a day.
 */
public class UpdateUtil {

	/** 新版本: the update host's newest version of the app. */
	public static class AppVersion extends DataContent {
		/**
		 * Compared with this build's versionCode; only a larger value is offered.
		 */
		@Expose
		public int versionCode;
		@Expose
		public String desc;
		/**
		 * Opened with ACTION_VIEW when the user taps the download button.
		 */
		@Expose
		public String url;
	}

	/**
	 * 后台检查新版本: at most once a day unless force; a version newer than this one is offered,
	 * its download opened from the dialog.
	 */
	public static void checkBackgroundDate(final Activity activity, boolean force) {
		// A yyyyMMdd day key, compared as a string with the saved one; only an exact match skips
		// the check.
		final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		if (!force && today.equals(PrefsUtil.getCommonStringPrefs("flag_update_check_date", ""))) {
			return;
		}
		new GsonRequestWrapper<AppVersion>() {
			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				pb.append("versionCode", WaquApplication.getInstance().getVersionCode());
				// The host comes from the url_app_update_api pref, falling back to the API host
				// when none is saved.
				return WaquAPI.parseGetUrl(pb.getParamList(), PrefsUtil.getCommonStringPrefs("url_app_update_api",
						WaquAPI.getInstance().getHost()) + "api/app/update.json");
			}

			@Override
			protected void onSuccess(final AppVersion version) {
				// The date is saved before the version test, so a reply with no newer version
				// still ends the day's checks; errors save nothing, and the next call asks again.
				PrefsUtil.saveCommonStringPrefs("flag_update_check_date", today);
				// A finishing activity cannot show a dialog, so the offer is dropped.
				if (version == null || version.versionCode <= WaquApplication.getInstance().getVersionCode() || activity.isFinishing()) {
					return;
				}
				new AlertDialog.Builder(activity).setMessage(version.desc)
						.setPositiveButton("下载", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.url))))
						.setNegativeButton(android.R.string.cancel, null).show();
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
			}

			@Override
			protected void onAuthFailure(int errorCode) {
			}
		}.start(AppVersion.class);
	}

	/** The tables read from an old database (see MergeChildDataTask). */
	private static final Class<?>[] TABLES = {HisVideo.class, KeepVideo.class, MTDownloadSplitter.class, Topic.class,
			UserInfo.class};

	/**
	 * Adds each column the current models have and an old table lacks, so the old rows can be read.
	 */
	public static void checkDbUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Wraps the raw database so ORMLite can read each model's table and column definitions.
		ConnectionSource connectionSource = new AndroidConnectionSource(db);
		try {
			for (Class<?> table : TABLES) {
				addMissingColumns(db, connectionSource, table);
			}
		} catch (SQLException e) {
			// Rethrows unchecked, so a failed column add stops the whole upgrade.
			throw new IllegalStateException(e);
		}
	}

	private static <T> void addMissingColumns(SQLiteDatabase db, ConnectionSource connectionSource, Class<T> clazz)
			throws SQLException {
		// Takes the table name and field list from the model class's ORMLite annotations.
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
			// Id columns are skipped, as are columns already present. For example, a model with
			// id, title and duration over a table with id and title adds only duration.
			if (field.isId() || field.isGeneratedId() || columns.contains(field.getColumnName())) {
				continue;
			}
			StringBuilder sb = new StringBuilder("ALTER TABLE ");
			databaseType.appendEscapedEntityName(sb, tableName);
			sb.append(" ADD COLUMN ");
			// Appends the column's type and options as ORMLite writes them in CREATE TABLE; the
			// four lists receive any extra statements it produces.
			databaseType.appendColumnArg(tableName, sb, field, new ArrayList<String>(), new ArrayList<String>(),
					new ArrayList<String>(), new ArrayList<String>());
			db.execSQL(sb.toString());
		}
	}
}
