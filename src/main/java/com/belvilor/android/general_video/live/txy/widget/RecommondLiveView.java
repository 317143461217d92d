/*
 * Grid of recommended live rooms in three columns, backed by its own adapter. setData swaps in the
 * content's list of lives and the caller's click listener.
 */
package com.belvilor.android.general_video.live.txy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belvilor.android.general_video.content.LiveContent;
import com.belvilor.android.general_video.live.txy.adapter.RecommondLiveGvAdapter;

/**
 * 推荐的直播间: 三列的格子, 点一个进入它
 */
public class RecommondLiveView extends GridView {

	private RecommondLiveGvAdapter mAdapter;

	public RecommondLiveView(Context context) {
		super(context);
		init(context);
	}

	public RecommondLiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setNumColumns(3);
		mAdapter = new RecommondLiveGvAdapter(context);
		setAdapter(mAdapter);
	}

	/**
	 * Only passes the refer and context on to the adapter.
	 */
	public void setRefer(String refer, Context context) {
		mAdapter.setRefer(refer, context);
	}

	public void setData(LiveContent content, AdapterView.OnItemClickListener listener) {
		// content must not be null. Every call redraws the grid and replaces the click listener.
		mAdapter.setList(content.lives);
		mAdapter.notifyDataSetChanged();
		setOnItemClickListener(listener);
	}
}
