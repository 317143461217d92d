/*
 * Turns a flat list into rows of two for a ListView; subclasses build each row from the two items
 * at row × 2 and row × 2 + 1.
 */
package com.belvilor.android.general_video.live.adapter;

import android.content.Context;

import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;

import java.util.List;

/**
 * 以 ListView 显示的两列网格: 每行两项
 */
public abstract class ListViewGridAdapter<T> extends AbsListAdapter<T> {

	public ListViewGridAdapter(Context context) {
		super(context);
	}

	@Override
	public void setList(List<T> list) {
		super.setList(list);
		// The list is refreshed at once after every new list is set.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Rows are items divided by two, rounded up: 5 items give 3 rows with the last one half
		// full, and 0 items give 0 rows.
		return (super.getCount() + 1) / 2;
	}
}
