/*
 * Builds a horizontal row in code: an EditText that takes all spare width, then a TextView that
 * starts hidden. Both are public fields, so callers attach listeners and change visibility on them
 * directly. setEditFilter is a separate call that makes the box single-line, gives it a search key
 * and adds a filter that drops every whitespace character.
 */
package com.belvilor.android.general_video.ui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 搜索专题的标题栏: 关键词输入框和右侧的动作键(默认隐藏)
 */
public class SearchTopicView extends LinearLayout {

	public EditText mKeywordEdit;
	public TextView mSearchActionTv;

	public SearchTopicView(Context context) {
		this(context, null);
	}

	public SearchTopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		mKeywordEdit = new EditText(context);
		// Width 0 with weight 1 lets the edit box take whatever width remains after the action
		// text has been measured.
		addView(mKeywordEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mSearchActionTv = new TextView(context);
		mSearchActionTv.setText("取消");
		// GONE takes no space, so the edit box fills the whole row until a caller shows the action
		// text.
		mSearchActionTv.setVisibility(View.GONE);
		addView(mSearchActionTv);
	}

	/** 单行搜索框: 回车即搜索, 不收空白字符 */
	public void setEditFilter() {
		mKeywordEdit.setSingleLine();
		mKeywordEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mKeywordEdit.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					if (!Character.isWhitespace(source.charAt(i))) {
						sb.append(source.charAt(i));
					}
				}
				// Returning null keeps the typed text, spans included, when nothing was dropped.
				// For example, pasting "a b" (3 chars) gives "ab" (2 chars), and "ab" replaces it.
				return sb.length() == end - start ? null : sb;
			}
		} });
	}
}
