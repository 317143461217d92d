/*
 * Shows a received share message as a left-side chat row. init binds the title, content, picture
 * and avatar views from the left share layout, and registers this view as the click listener for
 * the share content block. setCardContent stores the position and message and then calls the
 * inherited setMsgValue, which fills those views.
 */
package com.belvilor.android.general_video.im.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.im.widget.roundimage.RoundedImageView;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

public class ImReciveShareView extends AbsSareMsgView {

	public ImReciveShareView(Context context,String mRefer, ChatMsgListAdapter mAdapter) {
		super(context,mRefer,mAdapter);
		init();
	}

	public ImReciveShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(11)
	public ImReciveShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Every view field must be bound before setCardContent runs, because the inherited setMsgValue
	 * writes into them. Clicks on mShareContentlayout go to this view's onClick.
	 */
	public void init(){
		LayoutInflater.from(mContext).inflate(R.layout.live_im_share_item_left, this);
		mSendTimeTv= (TextView) findViewById(R.id.tv_sendtime);
		mShareTitleTv = (TextView)findViewById(R.id.tv_share_title);
		mShareContentTv = (TextView)findViewById(R.id.tv_share_content);
		mShareIv = (RoundedImageView) findViewById(R.id.iv_share_pic);
		mUserIv = (CircleImageView) findViewById(R.id.iv_user_avatar);
		mShareContentlayout = (LinearLayout) findViewById(R.id.ll_share_content);
		mShareContentlayout.setOnClickListener(this);
		
		initPopup();
		setAvatarOnClickListener();
	}
	@Override
	public void setCardContent(ChatMsgInfo chatMsgInfo, int position,ViewGroup parent) {
		// A null message leaves the previous position, message and displayed content in place.
		if(chatMsgInfo != null){
			this.mPosition = position;
			this.mChatMsgInfo = chatMsgInfo;
			setMsgValue();
		}
	}

}
