/*
 * Keeps the rows in mList and answers count, item and id from it for a BaseAdapter, so subclasses
 * only draw rows. mList can be replaced, or set to null, through setList, and the readers here
 * treat null as an empty list.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类, 数据放在 mList 里。
 */
public abstract class AbsListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * setList stores the caller's list reference itself, so later changes the caller makes to that
	 * list show up here.
	 */
	protected List<T> mList = new ArrayList<T>();
	/** 使用本适配器的列表 */
	protected AbsListView mView;

	public AbsListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public List<T> getList() {
		return mList;
	}

	public void setList(List<T> list) {
		mList = list;
	}

	/** 追加数据, 还没有数据时新建列表 */
	public void addAll(List<T> list) {
		if (list == null) {
			return;
		}
		if (mList == null) {
			mList = new ArrayList<T>();
		}
		mList.addAll(list);
	}

	public void clean() {
		if (mList != null) {
			mList.clear();
		}
	}

	public void setAbsView(AbsListView view) {
		mView = view;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		// Out-of-range positions give null instead of throwing; for example, position 5 on a
		// 5-item list returns null.
		return mList == null || position < 0 || position >= mList.size() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the position and not the item when the
		// data changes.
		return position;
	}
}
