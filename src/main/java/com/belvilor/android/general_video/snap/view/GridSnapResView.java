/*
 * Shows snap resources in a four-column grid and keeps one selected position. select toggles that
 * position and setResList resets it, and each change asks the adapter to redraw so every cell can
 * compare its own position with getSelected.
 */
package com.belvilor.android.general_video.snap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.belvilor.android.general_video.content.SnapResContent;
import com.belvilor.android.general_video.snap.adapter.GvSnapResAdapter;

import java.util.List;

/**
 * 拍摄素材的网格: 每格一个素材 (SnapResItemView), 点一格选中它, 再点取消
 */
public class GridSnapResView extends GridView {

	private final GvSnapResAdapter mAdapter;
	/**
	 * -1 means nothing is selected; only one position is held at a time.
	 */
	private int mSelected = -1;

	public GridSnapResView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(4);
		mAdapter = new GvSnapResAdapter(context, this);
		setAdapter(mAdapter);
	}

	public void setResList(List<SnapResContent.SnapRes> list) {
		// Reset before the new list is shown, so a position from the old data never highlights a
		// cell in the new list.
		mSelected = -1;
		mAdapter.setList(list);
		mAdapter.notifyDataSetChanged();
	}

	/** 选中的格, 没有时为 -1 */
	public int getSelected() {
		return mSelected;
	}

	public void select(int position) {
		// Tapping the selected cell again clears it: with mSelected at 2, select(2) gives -1 and
		// select(5) gives 5.
		mSelected = mSelected == position ? -1 : position;
		mAdapter.notifyDataSetChanged();
	}
}
