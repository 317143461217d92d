package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.Event;
import com.belvilor.android.framework.utils.LogUtil;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

/**
 * 统计事件: kept until sent (isSend 1), then cleaned.
 */
public class EventDao<T extends Event> extends AbstractDao<T> {

	@SuppressWarnings("unchecked")
	public EventDao() {
		this((Class<T>) Event.class);
	}

	protected EventDao(Class<T> clazz) {
		super(clazz);
	}

	/**
	 * Deletes the events already sent.
	 */
	public void cleanBySend() {
		try {
			DeleteBuilder<T, Object> builder = dao().deleteBuilder();
			builder.where().eq("isSend", 1);
			builder.delete();
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}

	/**
	 * One unsent event of each refer.
	 */
	public List<T> getBySendGroupByRefer() {
		return query(builder -> builder.groupBy("refer").where().eq("isSend", 0).query());
	}

	/**
	 * The unsent events of refer, oldest first.
	 */
	public List<T> getBySend(String refer) {
		return query(builder -> builder.orderBy("id", true)
				.where().eq("isSend", 0).and().eq("refer", new SelectArg(refer)).query());
	}

	/**
	 * Saves the event; answers the unsent events of its refer, the event with them.
	 */
	public List<T> saveCountOf(T event) {
		save(event);
		return getBySend(event.refer);
	}
}
