/*
 * Names one column and builds Condition objects that later add an equals or not-equals test on it
 * to an ORMLite Where, as Query.where and whereOr apply them.
 */
package com.belvilor.android.framework.store.dao;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * A column, for the conditions of a Query.
 */
public class Property {

	public final String columnName;

	public Property(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * The value is captured now and bound as a SelectArg parameter only when addTo runs.
	 */
	public Condition eq(final Object value) {
		return new Condition() {
			@Override
			public void addTo(Where<?, ?> where) throws SQLException {
				where.eq(columnName, new SelectArg(value));
			}
		};
	}

	public Condition notEq(final Object value) {
		return new Condition() {
			@Override
			public void addTo(Where<?, ?> where) throws SQLException {
				where.ne(columnName, new SelectArg(value));
			}
		};
	}

	public interface Condition {
		void addTo(Where<?, ?> where) throws SQLException;
	}
}
