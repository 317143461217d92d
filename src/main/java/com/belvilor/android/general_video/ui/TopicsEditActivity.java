/*
 * Shows the topics the user follows, read once from TopicDao at creation, in a four-column grid
 * with an edit toggle above it. Tapping the toggle flips isEidtStatus, relabels the toggle and
 * redraws the grid. finish always returns RESULT_OK carrying mTopicsChanged.
 */
package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.general_video.ui.adapters.TopicsEditAdapter;

/**
 * 编辑我关注的话题: 编辑状态下每个话题上有关注开关; 有改动时返回 extra_topic_change_like。
 */
public class TopicsEditActivity extends BaseActivity implements View.OnClickListener {

	/** 编辑状态: 显示关注开关 */
	public boolean isEidtStatus;
	/** 关注或顺序有改动 */
	public boolean mTopicsChanged;
	private TopicsEditAdapter mAdapter;
	private TextView mEditTv;

	public static void invoke(Activity context, String refer) {
		Intent intent = new Intent(context, TopicsEditActivity.class);
		intent.putExtra("source_refer", refer);
		context.startActivityForResult(intent, 105);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mEditTv = new TextView(this);
		mEditTv.setText("编辑");
		mEditTv.setOnClickListener(this);
		root.addView(mEditTv);
		GridView gridView = new GridView(this);
		gridView.setNumColumns(4);
		mAdapter = new TopicsEditAdapter(this);
		// The list is read only here, so changes to followed topics while the page is open don't
		// reload it.
		mAdapter.setList(TopicDao.getInstance().getLikedTopics());
		gridView.setAdapter(mAdapter);
		root.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		if (v == mEditTv) {
			isEidtStatus = !isEidtStatus;
			mEditTv.setText(isEidtStatus ? "完成" : "编辑");
			// Redrawing every cell lets each one show or hide its switch for the new state.
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		// Sent even when nothing changed (as false), to the opener that used request code 105.
		data.putExtra("extra_topic_change_like", mTopicsChanged);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	public String getRefer() {
		return "ptopic_edit";
	}
}
