/*
 * Holds the single exposed comment that a comment card shows and that click listeners receive.
 */
package com.belvilor.android.general_video.comment.wrapper;

import com.belvilor.android.framework.store.model.Comment;
import com.google.gson.annotations.Expose;

/**
 * 评论卡片的数据: currentComment 是卡片上的那条评论
 */
public class CommentWrapper {
	@Expose
	public Comment currentComment;
}
