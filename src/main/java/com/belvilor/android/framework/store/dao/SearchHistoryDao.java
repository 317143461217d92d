/*
 * Plain DAO for SearchHistory rows, using only AbstractDao's generic operations.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.SearchHistory;

public class SearchHistoryDao extends AbstractDao<SearchHistory> {

	public SearchHistoryDao() {
		super(SearchHistory.class);
	}
}
