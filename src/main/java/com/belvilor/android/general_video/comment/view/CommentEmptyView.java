/*
 * Wraps the empty-comments layout: each constructor inflates it into this LinearLayout, finds its
 * inner layout and hides it, so the view starts hidden until showCommentEmptyView(true) is called.
 * isShow reports whether that inner layout is currently visible.
 */
package com.belvilor.android.general_video.comment.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belvilor.android.general_video.R;

public class CommentEmptyView extends LinearLayout {

	private LinearLayout mCommentEmptyLayout;
	
	public CommentEmptyView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_comment_empty_view, this);
		mCommentEmptyLayout = (LinearLayout) findViewById(R.id.llayout_comment_empty);
		showCommentEmptyView(false);
	}

	public CommentEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_comment_empty_view, this);
		mCommentEmptyLayout = (LinearLayout) findViewById(R.id.llayout_comment_empty);
		showCommentEmptyView(false);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CommentEmptyView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.include_comment_empty_view, this);
		mCommentEmptyLayout = (LinearLayout) findViewById(R.id.llayout_comment_empty);
		showCommentEmptyView(false);
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden layout takes no space in its parent.
	 */
	public void showCommentEmptyView(boolean visible) {
		mCommentEmptyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Only VISIBLE counts as shown; both GONE and INVISIBLE return false.
	 */
	public boolean isShow() {
		return mCommentEmptyLayout.getVisibility() == View.VISIBLE;
	}

}
