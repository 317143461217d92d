/*
 * Header for the upload management screen that shows four totals: videos, plays, upvotes and
 * comments. Each total is formatted by CommonUtil.getFilterCount. Both constructors inflate the
 * layout and then hide the content block, so callers must call showHeader to reveal it. The two
 * setData overloads fill the same four fields, one from an UploadVideoContent and one from a
 * CardContent.
 */
package com.belvilor.android.general_video.pgc.upload.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.content.UploadVideoContent;

public class UploadControlHeaderView extends RelativeLayout implements View.OnClickListener{

	private TextView mTotalCountTv;
	private TextView mPlayCountTv;
	private TextView mUpvoteCountTv;
	private TextView mCommentCountTv;
	/**
	 * Set only by the first constructor, which casts the Context, so that constructor needs an
	 * Activity.
	 */
	private Activity context;
	private String mRefer;
	private LinearLayout mUploadHeaderContent;

	public UploadControlHeaderView(Context context, String refer) {
		super(context);
		this.context = (Activity) context;
		this.mRefer = refer;
		initView();
	}
	
	/**
	 * Used from layout XML; context and mRefer stay null on this path.
	 */
	public UploadControlHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	//隐藏头部
	public void hideHeader(){
		 // Acts only when the block is VISIBLE; an INVISIBLE block is left as it is.
		 if(mUploadHeaderContent.getVisibility() == View.VISIBLE){
		 	mUploadHeaderContent.setVisibility(RelativeLayout.GONE);
		 }
	}
	
	//显示头部
	public void showHeader(){
		// Acts only from GONE, so a block made INVISIBLE elsewhere is not brought back by this
		// call.
		if(mUploadHeaderContent.getVisibility() == View.GONE){
			mUploadHeaderContent.setVisibility(RelativeLayout.VISIBLE);
		}
	}
	
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.upload_contorl_header_view, this);
		mTotalCountTv = (TextView) findViewById(R.id.tv_total_num);
		mPlayCountTv = (TextView) findViewById(R.id.tv_play_count);
		mUpvoteCountTv = (TextView) findViewById(R.id.tv_upvote_count);
		mCommentCountTv = (TextView) findViewById(R.id.tv_comment_count);
		//头部内容
		mUploadHeaderContent = (LinearLayout)findViewById(R.id.llayout_upload_header_content);
		// The header starts hidden until a caller explicitly shows it, whichever constructor ran.
		hideHeader();
	}
	//uploadContent里面包含的总视频数、总播放数、总支持数、总评论数
	public void setData(UploadVideoContent uploadContent) {
		// The fields are read without a null check, so uploadContent must be non-null.
		mTotalCountTv.setText( CommonUtil.getFilterCount(uploadContent.totalNum));
		mPlayCountTv.setText(CommonUtil.getFilterCount( uploadContent.totalPlayNum));
		mUpvoteCountTv.setText( CommonUtil.getFilterCount(uploadContent.totalUpVotedNum));
		mCommentCountTv.setText( CommonUtil.getFilterCount(uploadContent.totalCommentNum));
	}
	// cardContent里面包含的总视频数、总播放数、总支持数、总评论数
	public void setData(CardContent uploadContent) {
		mTotalCountTv.setText( CommonUtil.getFilterCount(uploadContent.totalNum));
		mPlayCountTv.setText(CommonUtil.getFilterCount( uploadContent.totalPlayNum));
		mUpvoteCountTv.setText( CommonUtil.getFilterCount(uploadContent.totalUpVotedNum));
		mCommentCountTv.setText( CommonUtil.getFilterCount(uploadContent.totalCommentNum));
	}
	/**
	 * No view registers this class as a click listener, so this handler has no effect.
	 */
	@Override
	public void onClick(View v) {
	}

}
