/*
 * Card for an outgoing shared-content message. init inflates the right-side share layout and binds
 * the time, name, title, content, picture, avatar and share block. Unlike the incoming card, it
 * does not look up an owner flag, corner or content background. setCardContent stores the position
 * and message and delegates to the inherited setMsgValue.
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

public class ImSendShareView extends AbsSareMsgView {

	public ImSendShareView(Context context, String scene) {
		super(context, scene);
		init();
	}
	
	
	public void init() {
		LayoutInflater.from(mContext).inflate(R.layout.live_im_share_item_right, this);
		mSendTimeTv = (TextView)findViewById(R.id.tv_sendtime);
		mUserNameTv = (TextView)findViewById(R.id.tv_username);
		mShareTitleTv = (TextView)findViewById(R.id.tv_share_title);
		mShareContentTv = (TextView)findViewById(R.id.tv_share_content);
		mShareIv = (ImageView)findViewById(R.id.iv_share_pic);
		mUserIv = (CircularImage)findViewById(R.id.iv_user_avatar);
		mShareContentlayout = (LinearLayout)findViewById(R.id.ll_share_content);
		// Taps on the share block go to this card's inherited onClick.
		mShareContentlayout.setOnClickListener(this);
	}


	@Override
	public void setCardContent(ChatMsgInfo msg, int position, ViewGroup rootView) {
		// Position and message are set before setMsgValue reads them.
		if (msg != null) {
			mPosition = position;
			mChatMsgInfo = msg;
			setMsgValue();
		}
	}

}
