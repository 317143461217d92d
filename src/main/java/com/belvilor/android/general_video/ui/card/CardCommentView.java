/*
 * Builds its layout in code, a 40dp portrait beside a column of name, content and time, and binds
 * the card's currentComment into it. The bound card is kept in mCard; onClick tells the portrait
 * apart from any other tap on the row. A portrait tap opens the commenter's
 * PersonalCenterActivity, and a row tap passes the comment group and current comment to the
 * listener given at construction. setIsHeaderView must be called before setCardContent to affect
 * the time line, because the flag is read only while binding.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Comment;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.comment.wrapper.OnCommentClickListener;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
import com.belvilor.android.general_video.utils.DateHelper;

/**
 * 一条评论: portrait, name, text and time; a tap hands the comment to the listener (to reply), a tap on the portrait
 * opens the commenter's page.
 * In the list it also shows how many replies it has; as the detail screen's header it does not,
 * the title says it there.
 */
public class CardCommentView extends AbstractCard<CardContent.Card> implements View.OnClickListener {
	private OnCommentClickListener mOnCommentClickListener;
	/**
	 * When true, the reply count is left out of the time line.
	 */
	private boolean isHeaderView;
	private ImageView mPortraitIv;
	private TextView mNameTv;
	private TextView mContentTv;
	private TextView mTimeTv;

	public CardCommentView(Context context, String refer, OnCommentClickListener listener) {
		super(context, refer);
		mOnCommentClickListener = listener;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);
		mPortraitIv = new ImageView(context);
		// 40dp in pixels, truncated by the cast, e.g. 120 at density 3.0.
		int size = (int) (40 * getResources().getDisplayMetrics().density);
		root.addView(mPortraitIv, new LinearLayout.LayoutParams(size, size));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		mNameTv = new TextView(context);
		mContentTv = new TextView(context);
		mTimeTv = new TextView(context);
		texts.addView(mNameTv);
		texts.addView(mContentTv);
		texts.addView(mTimeTv);
		root.addView(texts);
		addView(root);
		setOnClickListener(this);
		mPortraitIv.setOnClickListener(this);
	}

	public void setIsHeaderView(boolean isHeaderView) {
		this.isHeaderView = isHeaderView;
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		// Any missing link in card.comment.currentComment leaves the earlier binding as it was.
		if (card == null || card.comment == null || card.comment.currentComment == null) {
			return;
		}
		mCard = card;
		Comment comment = card.comment.currentComment;
		ImageLoaderUtil.loadImage(comment.pic, mPortraitIv, R.drawable.ic_me_user);
		mNameTv.setText(comment.nickName);
		mContentTv.setText(comment.content);
		String time = DateHelper.transTimeToString(comment.createTime);
		// The reply count is appended only outside header mode and only when floor is positive,
		// e.g. floor 3 gives the time, two spaces, then "3条回复".
		mTimeTv.setText(!isHeaderView && comment.floor > 0 ? String.format("%1$s  %2$s条回复", time, comment.floor) : time);
	}

	@Override
	public void onClick(View v) {
		// The row and the portrait share this listener, so the clicked view decides the action.
		if (v == mPortraitIv && mCard != null) {
			PersonalCenterActivity.invoke(mContext, mCard.comment.currentComment.uid, getCardRefer());
		} else if (mOnCommentClickListener != null && mCard != null) {
			mOnCommentClickListener.onCommentClick(mCard.comment, mCard.comment.currentComment);
		}
	}
}
