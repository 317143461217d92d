/*
 * Draws an outgoing text message as a right-side chat row. setMsgValue sets the send time and both
 * status indicators, then shows the text converted through EmojiUtil and the avatar. Tapping the
 * status icon forwards the row position to the adapter's failure listener.
 */
package com.belvilor.android.general_video.im.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.im.utils.EmojiUtil;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

/**
 * onClick calls super.onClick first, so clicks the superclass handles still reach it.
 */
public class ImSendTextView extends AbsImTextView implements View.OnClickListener {
	public ImageView mMsgStatusIv;
	public ProgressBar mStatusPb;
	
	public ImSendTextView(Context context,String mRefer, ChatMsgListAdapter mAdapter) {
		super(context,mRefer,mAdapter);
		init();
	}

	public ImSendTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(11)
	public ImSendTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init(){
		LayoutInflater.from(mContext).inflate(R.layout.live_im_chat_item_text_right, this);
		
		mMsgStatusIv = (ImageView) findViewById(R.id.iv_msg_status);
		mStatusPb = (ProgressBar) findViewById(R.id.pb_status);
		
		mSendTimeTv= (TextView) findViewById(R.id.tv_sendtime);
		mChatcontentTv = (TextView) findViewById(R.id.tv_msg_content);
		mUserIv = (CircleImageView) findViewById(R.id.iv_user_avatar);
		
		initPopup();
		setAvatarOnClickListener();
		// Only the status icon is wired here. The avatar listener is set by
		// setAvatarOnClickListener.
		mMsgStatusIv.setOnClickListener(this);
	}

	@Override
	public void setCardContent(ChatMsgInfo chatMsgInfo, int position,ViewGroup parent) {
		if(chatMsgInfo != null){
			this.mPosition = position;
			this.mChatMsgInfo = chatMsgInfo;
			setMsgValue();
		}
	}

	private void setMsgValue() {
		if (mChatMsgInfo != null) {
			TIMElem elem = mChatMsgInfo.getElem();
			// A non-text element returns before the status indicators are touched, which also
			// guards the TIMTextElem cast.
			if (elem == null || elem.getType() != TIMElemType.Text) {
				return;
			}
			setSendTime();
			// Both status helpers have an else branch, so every status resets both indicators. For
			// example, SendSucc gives icon GONE and bar GONE, and SendFail gives icon VISIBLE and
			// bar GONE.
			setStatusIv();
			setStatusPb();
			SpannableString spannableString = EmojiUtil.getInstace().getSpannableString(
					mContext, ((TIMTextElem) elem).getText());
			mChatcontentTv.setText(spannableString);
			ImExtUserInfo imExtUserInfo = mChatMsgInfo.getIMUserInfo();
			if(imExtUserInfo !=null){
				ImageLoaderUtil.loadImage(imExtUserInfo.getFromUser().picAddress,
						mUserIv);
			}else{
				// The ic_me_user drawable is loaded only when there is no extension info. A
				// present avatar URL is loaded with no placeholder.
				ImageLoaderUtil.loadImage(R.drawable.ic_me_user, mUserIv);
			}
		}
	}
	private void setStatusIv() {
		
		// The null check sits inside the condition, so with mMsgStatusIv null neither branch calls
		// setVisibility.
		if (mMsgStatusIv != null
				&& mChatMsgInfo.getStatus() == TIMMessageStatus.SendFail) {
			mMsgStatusIv.setVisibility(View.VISIBLE);
		} else {
			if (mMsgStatusIv != null) {
				mMsgStatusIv.setVisibility(View.GONE);
			}
		}
	}

	private void setStatusPb() {
		if (mStatusPb != null) {
			// Only Sending shows the bar. Every other status hides it.
			if (mChatMsgInfo.getStatus() == TIMMessageStatus.Sending) {
				mStatusPb.setVisibility(View.VISIBLE);
			} else {
				mStatusPb.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mMsgStatusIv ) {
			// With no listener registered on the adapter, a tap on the status icon does nothing
			// beyond super.onClick.
			if (mAdapter.mFailMsgClickListener != null) {
				mAdapter.mFailMsgClickListener.onSendFailMsg(mPosition);
			}
		} 
	}
}
