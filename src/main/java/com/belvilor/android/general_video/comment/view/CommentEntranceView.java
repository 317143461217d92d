/*
 * Bar of comment entry controls on the detail page: a tip text, a locate button, a praise count
 * and a snapshot button. Each constructor inflates the same layout, finds the four views and
 * routes their clicks to onClick. onClick passes each click on to the CommentListView given
 * through setCommentListView, so until that call taps do nothing. The remaining setters only
 * change text, icons and visibility of these views.
 */
package com.belvilor.android.general_video.comment.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_video.R;

/**
 * 详单页面的评论入口View
 *
 */
public class CommentEntranceView extends RelativeLayout implements View.OnClickListener{

	private CommentListView mCommentListView;
	private String mRefer;
	private TextView mCommentTipTv;
	private ImageButton mLocateCommentBtn;
	private TextView mPraiseCountTv;
	private ImageButton mCreateSnapBtn;

	public CommentEntranceView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_media_comment_enter_view, this);
		mCommentTipTv = (TextView) findViewById(R.id.tv_comment_tip);
		mCreateSnapBtn = (ImageButton) findViewById(R.id.imgbtn_create_snap);
		mLocateCommentBtn = (ImageButton) findViewById(R.id.imgbtn_locate_comment);
		mPraiseCountTv = (TextView) findViewById(R.id.tv_praise_count);
		// Every constructor wires the same four views, so clicks reach onClick however the view is
		// created.
		setListeners();
	}

	public CommentEntranceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_media_comment_enter_view, this);
		mCommentTipTv = (TextView) findViewById(R.id.tv_comment_tip);
		mCreateSnapBtn = (ImageButton) findViewById(R.id.imgbtn_create_snap);
		mLocateCommentBtn = (ImageButton) findViewById(R.id.imgbtn_locate_comment);
		mPraiseCountTv = (TextView) findViewById(R.id.tv_praise_count);
		setListeners();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CommentEntranceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.include_media_comment_enter_view, this);
		mCommentTipTv = (TextView) findViewById(R.id.tv_comment_tip);
		mCreateSnapBtn = (ImageButton) findViewById(R.id.imgbtn_create_snap);
		mLocateCommentBtn = (ImageButton) findViewById(R.id.imgbtn_locate_comment);
		mPraiseCountTv = (TextView) findViewById(R.id.tv_praise_count);
		setListeners();
	}

	private void setListeners() {
		mCommentTipTv.setOnClickListener(this);
		mLocateCommentBtn.setOnClickListener(this);
		mPraiseCountTv.setOnClickListener(this);
		mCreateSnapBtn.setOnClickListener(this);
	}

	/**
	 * Must be called before clicks have any effect; onClick checks the list for null.
	 */
	public void setCommentListView(String refer, CommentListView commentListView) {
		mRefer = refer;
		mCommentListView = commentListView;
	}

	/**
	 * 设置点赞数
	 */
	public void setPraiseCount(int commentCount, int praiseCount) {
		// commentCount 12 shows "12条评论,写点什么..."; a praiseCount of zero or less leaves the count
		// text empty so only its icon shows.
		mCommentTipTv.setText(String.format("%1$s条评论,写点什么...", commentCount));
		mPraiseCountTv.setText(praiseCount > 0 ? String.valueOf(praiseCount) : "");
	}
	
	public void showPraiseBtn(boolean visible) {
		// This also replaces the tip with the send hint, overwriting the count text from
		// setPraiseCount, so the order of these two calls decides what the tip shows.
		mCommentTipTv.setText(R.string.send_comment_hint);
		mPraiseCountTv.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void showCommentLocateBtn(boolean visible) {
		mLocateCommentBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setPraiseStatus(boolean isPraised) {
		// The praised or unpraised icon goes on the left of the count, and the text turns
		// blue_normal when praised and text_color_main otherwise.
		mPraiseCountTv.setCompoundDrawablesWithIntrinsicBounds(isPraised? R.drawable.ic_praised_flag : R.drawable.ic_praise_flag, 0, 0, 0);
		mPraiseCountTv.setTextColor(getResources().getColor(isPraised? R.color.blue_normal : R.color.text_color_main));
	}
	
	public void showCreateSnapBtn(boolean visible) {
		mCreateSnapBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the four fields; clicks from any other view are
		// ignored.
		if(v == mCommentTipTv){
			if(mCommentListView != null){
				mCommentListView.showCommentSendView();
			}
		}else if(v == mLocateCommentBtn){
			if(mCommentListView != null){
				mCommentListView.locateHotComment();
			}
		}else if(v == mPraiseCountTv){
			if(mCommentListView != null){
				mCommentListView.doPraise();
			}
		}else if(v == mCreateSnapBtn){
			if(mCommentListView != null){
				mCommentListView.createSnap();
			}
		}
	}
	
}
