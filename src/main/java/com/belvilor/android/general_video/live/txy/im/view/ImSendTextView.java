/*
 * Card for an outgoing text message. init inflates the right-side text layout, including a status
 * icon and progress bar. setMsgValue renders only Text elements. It sets the time header, shows
 * the failure icon only for SendFail, and shows the progress bar only while Sending. It then sets
 * the emoji-converted text and fills the avatar and name from the extended user info. No
 * owner-flag background is applied here, and every status view is recomputed from getStatus on
 * each bind.
 */
package com.belvilor.android.general_video.live.txy.im.view;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.im.utils.EmojiUtil;
import com.belvilor.android.general_video.ui.widget.roundimage.CircularImage;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;


public class ImSendTextView extends AbsChatMsgView {

	public TextView mChatcontentTv;
	public CircularImage mUserIv;
	public TextView mUserNameTv;
	/**
	 * Icon shown when the message status is SendFail.
	 */
	public ImageView mMsgStatusIv;
	/**
	 * Progress bar shown while the message status is Sending.
	 */
	public ProgressBar mStatusPb;
	
	public ImSendTextView(Context context, String scene) {
		super(context, scene);
		init();
	}

	public void init() {
		LayoutInflater.from(mContext).inflate(R.layout.live_im_chat_item_text_right, this);
		mMsgStatusIv = (ImageView) findViewById(R.id.iv_msg_status);
		mStatusPb = (ProgressBar)findViewById(R.id.pb_status);
		mSendTimeTv = (TextView)findViewById(R.id.tv_sendtime);
		mUserNameTv = (TextView)findViewById(R.id.tv_username);
		mChatcontentTv = (TextView)findViewById(R.id.tv_msg_content);
		mUserIv = (CircularImage)findViewById(R.id.iv_user_avatar);
		mMsgCornerIv = (ImageView) findViewById(R.id.iv_user_corner);
		// The content background uses the right-side container id, unlike the left-side one the
		// incoming cards use.
		mMsgContentBgIv = (LinearLayout) findViewById(R.id.live_user_content_right);
	}

	@Override
	public void setCardContent(ChatMsgInfo msg, int position, ViewGroup rootView) {
		if (msg != null) {
			// Position and message are stored before setMsgValue, which reads both through
			// setSendTime and the status helpers.
			mPosition = position;
			mChatMsgInfo = msg;
			setMsgValue();
		}
	}

	/**
	 * 设置消息
	 */
	private void setMsgValue(){
		if (mChatMsgInfo != null) {
			TIMElem elem = mChatMsgInfo.getElem();
			// The Text check guards the TIMTextElem cast; other element types leave the card as it
			// was.
			if (elem != null && elem.getType() == TIMElemType.Text) {
				setSendTime();
				// The status icon and progress bar are updated on every bind, so a card reused for
				// another message shows that message's status.
				setStatusIv();
				setStatusPb();
				SpannableString spn = EmojiUtil.getInstace().getSpannableString(
						mContext, ((TIMTextElem) elem).getText());
				mChatcontentTv.setText(spn);
				// 设置用户信息
				ImExtUserInfo info = mChatMsgInfo.getIMUserInfo();
				// 拓展字段信息存在
				if (info != null) {
					// An empty URL is passed to the loader when the info has no picture.
					if (StringUtil.isNotNull(info.pic)) {
						ImageLoaderUtil.loadImage(info.pic, mUserIv);
					} else {
						ImageLoaderUtil.loadImage("", mUserIv);
					}
					if (StringUtil.isNotNull(info.nickName)) {
						mUserNameTv.setText(info.nickName);
					} else {
						// Here the fallback is "" when StringUtil.isNull(senderId) is true. The no-info branch
						// below uses 小蛙 instead.
						mUserNameTv
								.setText(StringUtil.isNull(mChatMsgInfo.getSenderId()) ? ""
										: mChatMsgInfo.getSenderId());
					}
					// 拓展信息不存在
				} else {
					ImageLoaderUtil.loadImage("", mUserIv);
					mUserNameTv.setText(StringUtil.isNull(mChatMsgInfo.getSenderId()) ? "小蛙"
							: mChatMsgInfo.getSenderId());
				}
			}
		}
	}
	/**
	 * 设置消息状态图标
	 */
	private void setStatusIv(){
		// The null check covers a layout without the status icon id. Any status other than
		// SendFail hides the icon.
		if(mMsgStatusIv != null && mChatMsgInfo.getStatus() == TIMMessageStatus.SendFail){
			mMsgStatusIv.setVisibility(VISIBLE);
		}else if(mMsgStatusIv != null){
			mMsgStatusIv.setVisibility(GONE);
		}
	}
	
	/**
	 * 设置状态进度条
	 */
	private void setStatusPb(){
		if (mStatusPb != null) {
			// Only Sending shows the bar; every other status hides it and installs the long-press
			// listener below.
			if (mChatMsgInfo.getStatus() == TIMMessageStatus.Sending) {
				mStatusPb.setVisibility(VISIBLE);
			} else {
				mStatusPb.setVisibility(GONE);
				// 消费长按事件
				mChatcontentTv.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Returning true marks the long press as handled, so no further long-press
						// handling runs on the text.
						return true;
					}
				});
			}
		}
		
	}
	
}
