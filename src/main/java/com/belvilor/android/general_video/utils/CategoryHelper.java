/*
 * Builds lists of category tabs. One is a fixed live-page list made in code; the other holds the
 * followed categories read from the category store, sorted by their seq field.
 */
package com.belvilor.android.general_video.utils;

import com.belvilor.android.framework.store.dao.CategoryDao;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.model.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CategoryHelper {

	/**
	 * 直播页的分类标签: cid "3" is the dynamic tab, "5" the hot lives, "livedraft" the notices
	 * (launch page "4"), "2" the newest lives.
	 */
	public static List<Category> getLiveCategory() {
		List<Category> list = new ArrayList<>();
		list.add(newCategory("3", "动态"));
		list.add(newCategory("5", "热门"));
		list.add(newCategory("livedraft", "预告"));
		list.add(newCategory("2", "最新"));
		return list;
	}

	/** 关注的分类 (fav 1), in their saved order. */
	public static List<Category> getFavCategory() {
		List<Category> favs = new ArrayList<>();
		// getAll may return null, and then the result is just an empty list.
		List<Category> all = DaoManager.getDao(CategoryDao.class).getAll();
		if (all != null) {
			for (Category category : all) {
				if (category.fav == 1) {
					favs.add(category);
				}
			}
		}
		Collections.sort(favs, new Comparator<Category>() {
			@Override
			public int compare(Category c1, Category c2) {
				// Ascending seq: a category with seq 2 comes before one with seq 5.
				return c1.seq - c2.seq;
			}
		});
		return favs;
	}

	/**
	 * Only cid and name are set; every other Category field keeps its default value.
	 */
	private static Category newCategory(String cid, String name) {
		Category category = new Category();
		category.cid = cid;
		category.name = name;
		return category;
	}
}
