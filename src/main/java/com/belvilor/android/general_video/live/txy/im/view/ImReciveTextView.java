/*
 * Card for an incoming text message. init inflates the left-side text layout into this class's own
 * public fields plus inherited ones (time, owner flag, corner, content background). setMsgValue
 * renders only Text elements: it sets the time header and owner flag, converts the text to a
 * SpannableString through EmojiUtil, then fills the avatar and name. The name comes from the
 * extended user info, falling back to the sender id or 小蛙.
 */
package com.belvilor.android.general_video.live.txy.im.view;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMTextElem;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.im.utils.EmojiUtil;
import com.belvilor.android.general_video.ui.widget.roundimage.CircularImage;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;


public class ImReciveTextView extends AbsChatMsgView {

	/**
	 * Views found in init: message text, avatar, sender name and progress bar.
	 */
	public TextView mChatcontentTv;
	public CircularImage mUserIv;
	public TextView mUserNameTv;
	public ProgressBar mStatusPb;
	
	public ImReciveTextView(Context context, String scene) {
		super(context, scene);
		init();
	}

	public void init() {
		LayoutInflater.from(mContext).inflate(R.layout.live_im_chat_item_text_left, this);
		mSendTimeTv = (TextView)findViewById(R.id.tv_sendtime);
		mUserNameTv = (TextView)findViewById(R.id.tv_username);
		mChatcontentTv = (TextView)findViewById(R.id.tv_msg_content);
		mUserIv = (CircularImage)findViewById(R.id.iv_user_avatar);
		mStatusPb = (ProgressBar)findViewById(R.id.pb_status);
		mOwnerFlagTv = (TextView) findViewById(R.id.tv_owner_flag);
		mMsgCornerIv = (ImageView) findViewById(R.id.iv_user_corner);
		mMsgContentBgIv = (LinearLayout) findViewById(R.id.layer_content_left);
	}

	@Override
	public void setCardContent(ChatMsgInfo msg, int position, ViewGroup rootView) {
		if (msg != null) {
			// Position and message are stored before setMsgValue, since setSendTime reads
			// mPosition.
			mPosition = position;
			mChatMsgInfo = msg;
			setMsgValue();
		}
	}

	/**
	 * 设置消息的展示
	 */
	private void setMsgValue(){
		if(mChatMsgInfo != null){
			TIMElem elem = mChatMsgInfo.getElem();
			// The Text type check makes the TIMTextElem cast below valid. Other types leave the
			// card unchanged.
			if(elem != null && elem.getType() == TIMElemType.Text){
				setSendTime();
				setmOwnerFlagbg();
				// The raw text is turned into a SpannableString by EmojiUtil before display,
				// rather than set as plain text.
				SpannableString spn = EmojiUtil.getInstace().getSpannableString(mContext, ((TIMTextElem)elem).getText());
				mChatcontentTv.setText(spn);
				ImExtUserInfo info = mChatMsgInfo.getIMUserInfo();
				//拓展字段信息存在
				if(info != null){
					if(StringUtil.isNotNull(info.pic)){
						ImageLoaderUtil.loadImage(info.pic, mUserIv);
					}else{
						// An empty URL still goes to the loader when the info has no picture.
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
					// Without extended info the avatar gets an empty URL and the name falls back
					// to the sender id, or 小蛙 when that is null by StringUtil.
					ImageLoaderUtil.loadImage("",mUserIv);
					mUserNameTv.setText(StringUtil.isNull(mChatMsgInfo.getSenderId())?"小蛙":mChatMsgInfo.getSenderId());
				}
			}
		}
	}
	
}
