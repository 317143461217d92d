/*
 * Card for an outgoing image message. init inflates the right-side image layout and binds only the
 * time, name, avatar, image and progress bar; it does not look up an owner flag, corner or content
 * background. setCardContent stores the position and message, and setMsgValue renders Image
 * elements. It calls setSendTime and DisplayPicMsg, skipping setmOwnerFlagbg, then fills the
 * avatar and name from the extended user info.
 */
package com.belvilor.android.general_video.live.txy.im.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.ui.widget.roundimage.CircularImage;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;


public class ImSendImageView extends AbsImageMsgView {

	public ImSendImageView(Context context, String scene) {
		super(context, scene);
		init();
	}

	public void init() {
		LayoutInflater.from(mContext).inflate(R.layout.live_im_chat_item_pic_right, this);
		mSendTimeTv = (TextView)findViewById(R.id.tv_sendtime);
		mUserNameTv = (TextView)findViewById(R.id.tv_username);
		// The avatar is cast to CircularImage here, so the right-side layout's avatar view must be
		// that class or construction fails with a ClassCastException.
		mUserIv = (CircularImage)findViewById(R.id.iv_user_avatar);
		mChatContentIv = (ImageView)findViewById(R.id.iv_chat_content);
		mStatusPb = (ProgressBar)findViewById(R.id.pb_status);
	}

	/**
	 * 设置显示的消息
	 */
	@Override
	public void setCardContent(ChatMsgInfo msg, int position, ViewGroup rootView) {
		if (msg != null) {
			// Position is stored before setMsgValue, since setSendTime reads it.
			mPosition = position;
			mChatMsgInfo = msg;
			setMsgValue();
		}
	}

	
	/**
	 * 设置显示的值
	 */
	private void setMsgValue() {
		if (mChatMsgInfo != null) {
			TIMElem elem = mChatMsgInfo.getElem();
			// Null or non-image elements leave the views unchanged.
			if (elem != null && elem.getType() == TIMElemType.Image) {
				setSendTime();
				DisplayPicMsg(elem);
				//设置用户信息
				ImExtUserInfo info = mChatMsgInfo.getIMUserInfo();
				//拓展字段信息存在
				if(info != null){
					if(StringUtil.isNotNull(info.pic)){
						ImageLoaderUtil.loadImage(info.pic, mUserIv);
					}else{
						// An empty URL is sent to the loader when the info has no picture.
						ImageLoaderUtil.loadImage("", mUserIv);
					}
					if (StringUtil.isNotNull(info.nickName)) {
						mUserNameTv.setText(info.nickName);
					} else {
						// Nickname fallback: the sender id, or 小蛙 when StringUtil.isNull(senderId) is true.
						mUserNameTv.setText(StringUtil.isNull(mChatMsgInfo.getSenderId())?"小蛙":mChatMsgInfo.getSenderId());
					}

				//拓展信息不存在
				}else{
					// No extended info: empty avatar URL, and the name is the sender id or 小蛙.
					ImageLoaderUtil.loadImage("", mUserIv);
					mUserNameTv.setText(StringUtil.isNull(mChatMsgInfo.getSenderId())?"小蛙":mChatMsgInfo.getSenderId());
				}
			}
		}
	}
}
