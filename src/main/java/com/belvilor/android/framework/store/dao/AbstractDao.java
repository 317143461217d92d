/*
 * Wraps one ORMLite Dao for an entity class and looks it up from the current helper on every call,
 * so setHelper redirects each later statement. Writes log a SQLException and return. Reads log it
 * and return null or an empty list, except queryBuilder, which throws. Subclasses add queries
 * through query(Select), which hands a fresh builder to a lambda. Batch save either saves row by
 * row, so one failure leaves the others saved, or runs saveOrThrow for every row in one
 * transaction, so a throw rolls all of them back.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.utils.LogUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The rows of one table of the app's database. A failed statement is logged; reads then answer
 * null or an empty list.
 */
public class AbstractDao<T> {

	protected OrmLiteSqliteOpenHelper helper;
	protected final Class<T> clazz;

	public AbstractDao(Class<T> clazz) {
		this.clazz = clazz;
		// Taken from DaoManager here; DaoSession replaces it through setHelper right after
		// construction.
		this.helper = DaoManager.getHelper();
	}

	/**
	 * Points this DAO at another database (see DaoSession).
	 */
	public void setHelper(OrmLiteSqliteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * Not stored, so a helper set later is used by the next statement.
	 */
	protected Dao<T, Object> dao() throws SQLException {
		return helper.getDao(clazz);
	}

	public void save(T t) {
		try {
			// createOrUpdate inserts when no row has the object's id, otherwise updates that row.
			dao().createOrUpdate(t);
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}

	public void save(List<T> list) {
		save(list, false);
	}

	/**
	 * @param inTransaction all rows are saved, or none
	 */
	public void save(final List<T> list, boolean inTransaction) {
		// A null list is ignored; an empty list saves nothing in either mode.
		if (list == null) {
			return;
		}
		if (!inTransaction) {
			for (T t : list) {
				save(t);
			}
			return;
		}
		try {
			TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for (T t : list) {
						// saveOrThrow lets the failure leave the callable, which makes the
						// transaction roll back; the error is then logged below.
						saveOrThrow(t);
					}
					return null;
				}
			});
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}

	/**
	 * The throwing form used inside the transaction; a subclass overriding it changes how rows are
	 * written there.
	 */
	protected void saveOrThrow(T t) throws SQLException {
		dao().createOrUpdate(t);
	}

	public void insert(T t) {
		try {
			dao().create(t);
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}

	public void update(T t) {
		try {
			dao().update(t);
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}

	public void delete(T t) {
		try {
			dao().delete(t);
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}

	public void deleteByKey(Object key) {
		try {
			dao().deleteById(key);
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}

	public void deleteAll() {
		try {
			// With no where clause the delete removes every row of the table.
			dao().deleteBuilder().delete();
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}

	public T load(Object key) {
		try {
			// queryForId answers null when no row has the key.
			return dao().queryForId(key);
		} catch (SQLException e) {
			LogUtil.e(e);
			return null;
		}
	}

	public List<T> getAll() {
		try {
			return dao().queryForAll();
		} catch (SQLException e) {
			LogUtil.e(e);
			return Collections.emptyList();
		}
	}

	/**
	 * The class argument plays no part; the table is the one given to the constructor.
	 */
	public List<T> getAll(Class<T> clazz) {
		return getAll();
	}

	/**
	 * The first row whose column equals value, or null.
	 */
	public T getForEq(Class<T> clazz, String column, Object value) {
		try {
			// SelectArg binds value as a query parameter instead of writing it into the SQL text.
			return dao().queryBuilder().where().eq(column, new SelectArg(value)).queryForFirst();
		} catch (SQLException e) {
			LogUtil.e(e);
			return null;
		}
	}

	protected interface Select<T> {
		List<T> from(QueryBuilder<T, Object> builder) throws SQLException;
	}

	/**
	 * The rows the select finds in this table.
	 */
	protected List<T> query(Select<T> select) {
		try {
			// A new builder on each call, so conditions from one select do not carry into the
			// next.
			return select.from(dao().queryBuilder());
		} catch (SQLException e) {
			LogUtil.e(e);
			return Collections.emptyList();
		}
	}

	public Query<T> queryBuilder() {
		try {
			return new Query<T>(dao().queryBuilder());
		} catch (SQLException e) {
			// Unlike the other methods, a failure here is rethrown unchecked instead of logged.
			throw new IllegalStateException(e);
		}
	}
}
