/*
 * One row per search keyword, the keyword itself being the id, with a time stamp kept in time.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 搜索历史
 */
@DatabaseTable(tableName = "search_history")
public class SearchHistory {

	@DatabaseField(id = true)
	public String keyword;
	@DatabaseField
	public long time;
}
