/*
 * Wraps a QueryBuilder and its single Where, counting the top-level clauses as conditions are
 * added. Each where call adds one clause, and whereOr adds several and folds them into one with
 * or. Before running, prepared joins the counted clauses with and, so list, unique and count all
 * see their conjunction.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.utils.LogUtil;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * A query built by conditions: where(...) and whereOr(...) all hold together. A failed query is
 * logged and finds nothing.
 */
public class Query<T> {

	private final QueryBuilder<T, Object> mBuilder;
	private final Where<T, Object> mWhere;
	/**
	 * Top-level clauses on mWhere's stack; and(n) and or(n) need this exact count.
	 */
	private int mClauses;

	Query(QueryBuilder<T, Object> builder) {
		mBuilder = builder;
		mWhere = builder.where();
	}

	public Query<T> where(Property.Condition condition) {
		try {
			condition.addTo(mWhere);
		} catch (SQLException e) {
			throw new IllegalArgumentException(e);
		}
		mClauses++;
		return this;
	}

	public Query<T> whereOr(Property.Condition... conditions) {
		try {
			for (Property.Condition condition : conditions) {
				condition.addTo(mWhere);
			}
		} catch (SQLException e) {
			throw new IllegalArgumentException(e);
		}
		// or(n) pops the last n clauses into one, so where(a) then whereOr(b, c) leaves two
		// clauses: a and (b or c).
		mWhere.or(conditions.length);
		mClauses++;
		return this;
	}

	public Query<T> orderDesc(Property property) {
		mBuilder.orderBy(property.columnName, false);
		return this;
	}

	private QueryBuilder<T, Object> prepared() {
		// Two or more clauses are joined with and, then the count resets to 1, so calling list and
		// then count does not join them again.
		if (mClauses > 1) {
			mWhere.and(mClauses);
			mClauses = 1;
		}
		return mBuilder;
	}

	public List<T> list() {
		try {
			return prepared().query();
		} catch (SQLException e) {
			LogUtil.e(e);
			return Collections.emptyList();
		}
	}

	public T unique() {
		try {
			return prepared().queryForFirst();
		} catch (SQLException e) {
			LogUtil.e(e);
			return null;
		}
	}

	public long count() {
		try {
			return prepared().countOf();
		} catch (SQLException e) {
			LogUtil.e(e);
			return 0;
		}
	}
}
