package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.LogUtil;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A video table holds one row per wid: saving a video replaces the row of its wid.
 */
public class VideoDao<T extends Video> extends AbstractDao<T> {

	public VideoDao(Class<T> clazz) {
		super(clazz);
	}

	@Override
	public void save(T t) {
		try {
			saveOrThrow(t);
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}

	@Override
	protected void saveOrThrow(T t) throws SQLException {
		T old = dao().queryBuilder().where().eq("wid", new SelectArg(t.wid)).queryForFirst();
		t.id = old == null ? 0 : old.id;
		dao().createOrUpdate(t);
	}

	/**
	 * Deletes the videos of the given wids.
	 */
	public void deleteIds(List<String> wids, Class<T> clazz) {
		try {
			List<SelectArg> args = new ArrayList<SelectArg>();
			for (String wid : wids) {
				args.add(new SelectArg(wid));
			}
			DeleteBuilder<T, Object> builder = dao().deleteBuilder();
			builder.where().in("wid", args);
			builder.delete();
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}
}
