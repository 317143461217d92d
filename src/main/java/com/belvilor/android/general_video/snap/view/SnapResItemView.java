/*
 * Drives one grid cell. initView adds a 64 dp tall image to the cell's LinearLayout and makes the
 * cell clickable. setSnapResIv binds a resource and position and colours the background when that
 * position is the grid's selection. A click hands the position to GridSnapResView.select, which
 * redraws the grid.
 */
package com.belvilor.android.general_video.snap.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.content.SnapResContent;

/**
 * 素材网格的一格: 素材的图, 选中时有底色; 点它交给网格选中
 */
public class SnapResItemView implements View.OnClickListener {

	private final Context mContext;
	private final GridSnapResView mGridView;
	private View mRoot;
	private ImageView mPicIv;
	/**
	 * Updated on every bind, so a reused cell reports the position it shows now.
	 */
	private int mPosition;

	public SnapResItemView(Context context, GridSnapResView gridView) {
		mContext = context;
		mGridView = gridView;
	}

	public void initView(View root) {
		mRoot = root;
		// root must be a LinearLayout, or the cast below throws.
		mPicIv = new ImageView(mContext);
		((LinearLayout) root).addView(mPicIv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (64 * mContext.getResources().getDisplayMetrics().density)));
		root.setOnClickListener(this);
	}

	public void setSnapResIv(SnapResContent.SnapRes res, int position) {
		mPosition = position;
		ImageLoaderUtil.loadImage(res.pic, mPicIv);
		// Recomputed on every bind, so after select and notifyDataSetChanged only the selected
		// cell keeps the colour.
		mRoot.setBackgroundColor(mGridView.getSelected() == position ? Color.parseColor("#FF5A5F") : Color.TRANSPARENT);
	}

	@Override
	public void onClick(View v) {
		mGridView.select(mPosition);
	}
}
