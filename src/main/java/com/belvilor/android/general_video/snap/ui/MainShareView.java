/*
 * Builds a row of equal-width text cells in code: one per share target, and a close cell at the
 * end. The row starts hidden. Its host sets the snap with setFaceVideo and shows the row. Any
 * click hides the row again. A target click also hands the snap and the share type to
 * MainSnapActivity.
 */
package com.belvilor.android.general_video.snap.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.general_video.ui.BlutoothShareActivity;
import com.belvilor.android.general_video.ui.activitys.MainSnapActivity;

/**
 * 首页拍客: 发布完神剪辑后提示分享的一排目标, 点一个即由首页分享并收起, 点关闭只收起。
 */
public class MainShareView extends LinearLayout implements View.OnClickListener {

	private static final String[] LABELS = {"微信好友", "微信朋友圈", "QQ", "QQ空间", "新浪微博"};
	/**
	 * Parallel to LABELS: the type at each index is stored as the tag of the cell with the same
	 * label.
	 */
	private static final int[] TYPES = {BlutoothShareActivity.SHARE_TYPE_WX, BlutoothShareActivity.SHARE_TYPE_WX_FRIEND,
			BlutoothShareActivity.SHARE_TYPE_QQ, BlutoothShareActivity.SHARE_TYPE_QZONE, BlutoothShareActivity.SHARE_TYPE_SINA_WEIBO};

	private Snap mSnap;

	public MainShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Hidden until the host shows it.
		setVisibility(View.GONE);
		for (int i = 0; i < LABELS.length; i++) {
			TextView targetTv = new TextView(context);
			targetTv.setText(LABELS[i]);
			targetTv.setTag(TYPES[i]);
			targetTv.setOnClickListener(this);
			addCell(targetTv);
		}
		TextView closeTv = new TextView(context);
		closeTv.setText("关闭");
		// The close cell has no tag, so onClick only hides the row.
		closeTv.setOnClickListener(this);
		addCell(closeTv);
	}

	/** 一个目标一格, 等宽, 字居中 */
	private void addCell(TextView cell) {
		cell.setGravity(android.view.Gravity.CENTER);
		addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setFaceVideo(Snap snap) {
		mSnap = snap;
	}

	@Override
	public void onClick(View v) {
		setVisibility(View.GONE);
		// Sharing happens only for tagged cells and only when the view's context is
		// MainSnapActivity; mShareSource is set before shareSnap is called.
		if (v.getTag() != null && getContext() instanceof MainSnapActivity) {
			int shareType = (Integer) v.getTag();
			MainSnapActivity activity = (MainSnapActivity) getContext();
			activity.mShareSource = shareType;
			activity.shareSnap(mSnap, shareType);
		}
	}
}
