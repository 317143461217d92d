/*
 * Adds one exposed field, commentInfo, to the inherited CardContent model for Gson to fill.
 */
package com.belvilor.android.general_video.comment.wrapper;

import com.belvilor.android.general_video.content.CardContent;
import com.google.gson.annotations.Expose;

/**
 * 一条评论的回复列表: commentInfo 是那条评论自己的卡片, cards 是它的回复
 */
public class CommentCardContent extends CardContent {

	@Expose
	public CardContent.Card commentInfo;
}
