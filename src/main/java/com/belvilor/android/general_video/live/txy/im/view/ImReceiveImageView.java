/*
 * Card for an incoming image message. init inflates the left-side image layout and fills fields
 * inherited from AbsImageMsgView: time, name, avatar, image, progress bar, owner flag, corner and
 * content background. setCardContent stores the position and message, and setMsgValue renders only
 * Image elements. It runs the parent's setSendTime, setmOwnerFlagbg and DisplayPicMsg in that
 * order, then fills the avatar and name from the extended user info.
 */
package com.belvilor.android.general_video.live.txy.im.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;


public class ImReceiveImageView extends AbsImageMsgView {

	public ImReceiveImageView(Context context, String scene) {
		super(context, scene);
		init();
	}

	/**
	 * Called once from the constructor; it must run before any bind, because setMsgValue uses
	 * every field it assigns here.
	 */
	public void init() {
		LayoutInflater.from(mContext).inflate(R.layout.live_im_chat_item_pic_left, this);
		mSendTimeTv = (TextView)findViewById(R.id.tv_sendtime);
		mUserNameTv = (TextView)findViewById(R.id.tv_username);
		mUserIv = (ImageView)findViewById(R.id.iv_user_avatar);
		mChatContentIv = (ImageView)findViewById(R.id.iv_chat_content);
		mStatusPb = (ProgressBar)findViewById(R.id.pb_status);
		mOwnerFlagTv = (TextView) findViewById(R.id.tv_owner_flag);
		mMsgCornerIv = (ImageView) findViewById(R.id.iv_user_corner);
		mMsgContentBgIv = (LinearLayout) findViewById(R.id.layer_content_left);
	}
	
	@Override
	public void setCardContent(ChatMsgInfo msg, int position, ViewGroup rootView) {
		if (msg != null) {
			// Position is stored before setMsgValue, since the inherited setSendTime needs it.
			mPosition = position;
			mChatMsgInfo = msg;
			setMsgValue();
		}
	}
	
	/***
	 * 设置消息的展示信息
	 */
	private void setMsgValue() {
		if (mChatMsgInfo != null) {
			TIMElem elem = mChatMsgInfo.getElem();
			// A null or non-image element leaves all views as they were from the previous bind.
			if (elem != null && elem.getType() == TIMElemType.Image) {
				setSendTime();
				setmOwnerFlagbg();
				DisplayPicMsg(elem);
				//设置用户信息
				ImExtUserInfo info = mChatMsgInfo.getIMUserInfo();
				//拓展字段信息存在
				if(info != null){
					if(StringUtil.isNotNull(info.pic)){
						ImageLoaderUtil.loadImage(info.pic, mUserIv);
					}else{
						// An empty URL is passed instead of skipping the call, so the avatar view
						// still goes through the loader when no picture is set.
						ImageLoaderUtil.loadImage("", mUserIv);
					}
					if (StringUtil.isNotNull(info.nickName)) {
						mUserNameTv.setText(info.nickName);
					} else {
						// The name falls back to the sender id. 小蛙 is used instead when
						// StringUtil.isNull(senderId) is true.
						mUserNameTv.setText(StringUtil.isNull(mChatMsgInfo.getSenderId())?"小蛙":mChatMsgInfo.getSenderId());
					}
				//拓展信息不存在
				}else{
					// Without extended info both the avatar and the name use their fallbacks: an
					// empty URL, and the sender id or 小蛙.
					ImageLoaderUtil.loadImage("", mUserIv);
					mUserNameTv.setText(StringUtil.isNull(mChatMsgInfo.getSenderId())?"小蛙":mChatMsgInfo.getSenderId());
				}
			}
		}
	}
}
