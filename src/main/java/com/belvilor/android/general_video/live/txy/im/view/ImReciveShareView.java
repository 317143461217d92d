/*
 * Card for an incoming shared-content message. init inflates the left-side share layout, binds
 * fields inherited from AbsSareMsgView (including owner flag, corner and content background), and
 * makes this card the click listener of the share block. setCardContent stores the position and
 * message, then hands rendering to the inherited setMsgValue.
 */
package com.belvilor.android.general_video.live.txy.im.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.ui.widget.roundimage.CircularImage;

public class ImReciveShareView extends AbsSareMsgView {

	public ImReciveShareView(Context context, String scene) {
		super(context, scene);
		init();
	}
	
	
	public void init() {
		LayoutInflater.from(mContext).inflate(R.layout.live_im_share_item_left, this);
		mSendTimeTv = (TextView)findViewById(R.id.tv_sendtime);
		mUserNameTv = (TextView)findViewById(R.id.tv_username);
		mShareTitleTv = (TextView)findViewById(R.id.tv_share_title);
		mShareContentTv = (TextView)findViewById(R.id.tv_share_content);
		mShareIv = (ImageView)findViewById(R.id.iv_share_pic);
		mUserIv = (CircularImage)findViewById(R.id.iv_user_avatar);
		mShareContentlayout = (LinearLayout)findViewById(R.id.ll_share_content);
		mOwnerFlagTv = (TextView) findViewById(R.id.tv_owner_flag);
		mMsgCornerIv = (ImageView) findViewById(R.id.iv_user_corner);
		mMsgContentBgIv = (LinearLayout) findViewById(R.id.layer_content_left);
		// Passing this means the card itself handles taps on the share block through the inherited
		// onClick.
		mShareContentlayout.setOnClickListener(this);
	}


	@Override
	public void setCardContent(ChatMsgInfo msg, int position, ViewGroup rootView) {
		// Position and message are set before setMsgValue, which reads both.
		if (msg != null) {
			mPosition = position;
			mChatMsgInfo = msg;
			setMsgValue();
		}
	}

}
