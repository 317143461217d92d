/*
 * Base for the user's local video lists. onCreate inflates the shared owner layout. initView binds
 * its views, shows the title bar's delete action and hooks the search box so every edit calls
 * loadData with the trimmed text. Subclasses call initView after onCreate and fill mTopTip before
 * showTopTip.
 */
package com.belvilor.android.general_video.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.general_video.R;

/**
 * 自己的本地视频列表页 (如离线缓存): 标题栏、按标题查找的输入框、顶部提示、列表和编辑时的全选/删除栏。
 * 输入框内容一变就以它为关键字调 loadData, 空串表示全部。
 */
public abstract class BaseOwnerActivity extends BaseActivity {

	protected EditText mSearchEt;
	protected TextView mTopTip;
	protected ListView mListView;
	protected View mDeleteContainer;
	protected TextView mSelectTv;
	protected TextView mDeleteTv;

	/** 按标题含 keyword 的条目重新填列表 */
	public abstract void loadData(String keyword);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting the layout here finds the title bar before initView runs, and initView needs
		// mTitleBar.
		setContentView(R.layout.layer_owner);
	}

	public void initView() {
		mSearchEt = (EditText) findViewById(R.id.et_owner_search);
		mTopTip = (TextView) findViewById(R.id.tv_owner_top_tip);
		mListView = (ListView) findViewById(R.id.lv_owner);
		mDeleteContainer = findViewById(R.id.llayout_owner_delete);
		mSelectTv = (TextView) findViewById(R.id.tv_select);
		mDeleteTv = (TextView) findViewById(R.id.tv_delete);
		mTitleBar.mAction.setText(R.string.action_delete);
		mTitleBar.mAction.setVisibility(View.VISIBLE);
		mSearchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every keystroke; trimming makes spaces alone give the empty keyword,
				// which means the whole list.
				loadData(s.toString().trim());
			}
		});
	}

	/** 显示顶部提示 (内容由子类先填好) */
	public void showTopTip() {
		mTopTip.setVisibility(View.VISIBLE);
	}
}
