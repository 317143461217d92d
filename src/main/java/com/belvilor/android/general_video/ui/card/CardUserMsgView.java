/*
 * Builds a vertical column of three text views and binds a user message into it: its title, the
 * content of the member comment it refers to, and its sTitle. The comment line is hidden when that
 * comment does not exist.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.general_video.content.UserMsgContent;

/**
 * 一条系统消息: its title, the comment it answers (if any) and what it is about.
 */
public class CardUserMsgView extends AbstractCard<UserMsgContent.UserMsg> {
	private TextView mTitleTv;
	private TextView mCommentTv;
	private TextView mSourceTv;

	public CardUserMsgView(Context context, String refer) {
		super(context, refer);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		mTitleTv = new TextView(context);
		mCommentTv = new TextView(context);
		mSourceTv = new TextView(context);
		root.addView(mTitleTv);
		root.addView(mCommentTv);
		root.addView(mSourceTv);
		addView(root);
	}

	@Override
	public void setCardContent(UserMsgContent.UserMsg msg, int position, ViewGroup parent) {
		if (msg == null) {
			return;
		}
		mCard = msg;
		mTitleTv.setText(msg.title);
		// Both memberComment and its comment must be present; otherwise the line is hidden so a
		// recycled row does not show an earlier message's comment.
		boolean hasComment = msg.memberComment != null && msg.memberComment.comment != null;
		mCommentTv.setVisibility(hasComment ? VISIBLE : GONE);
		if (hasComment) {
			mCommentTv.setText(msg.memberComment.comment.content);
		}
		// sTitle is set without a null check, as the title is.
		mSourceTv.setText(msg.sTitle);
	}
}
