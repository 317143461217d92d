package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.Category;

import java.util.List;

public class CategoryDao extends AbstractDao<Category> {

	public CategoryDao() {
		super(Category.class);
	}

	/**
	 * The categories not in the user's channels, in their order.
	 */
	public List<Category> getOtherCategories() {
		return query(builder -> builder.orderBy("seq", true).where().eq("fav", 0).query());
	}
}
