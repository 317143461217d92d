/*
 * Callback taking the card's wrapper together with the comment that was tapped.
 */
package com.belvilor.android.general_video.comment.wrapper;

import com.belvilor.android.framework.store.model.Comment;

/**
 * 点击一条评论 (回复它)
 */
public interface OnCommentClickListener {
	void onCommentClick(CommentWrapper wrapper, Comment comment);
}
