/*
 * Draws a received text message as a left-side chat row. setCardContent stores the position and
 * message. setMsgValue then fills in the send time, the message text converted through EmojiUtil
 * into a SpannableString, and the sender avatar with ic_me_user as the fallback. Elements that are
 * not text leave the row unchanged.
 */
package com.belvilor.android.general_video.im.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMTextElem;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.im.utils.EmojiUtil;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

public class ImReceiveTextView extends AbsImTextView{

	public ProgressBar mStatusPb;
	public ImReceiveTextView(Context context,String mRefer, ChatMsgListAdapter mAdapter) {
		super(context,mRefer,mAdapter);
		init();
	}

	public ImReceiveTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(11)
	public ImReceiveTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Inflation must come first, because each findViewById searches the layout just added to this
	 * view. The popup and the avatar listener are set up once here rather than on every bind.
	 */
	public void init(){
		LayoutInflater.from(mContext).inflate(R.layout.live_im_chat_item_text_left, this);
		mSendTimeTv= (TextView) findViewById(R.id.tv_sendtime);
		mChatcontentTv = (TextView) findViewById(R.id.tv_msg_content);
		mUserIv = (CircleImageView) findViewById(R.id.iv_user_avatar);
		mStatusPb = (ProgressBar) findViewById(R.id.pb_status);
		
		initPopup();
		setAvatarOnClickListener();
	}

	@Override
	public void setCardContent(ChatMsgInfo chatMsgInfo, int position,ViewGroup parent) {
		// A null message is ignored, so the row keeps its previous content.
		if(chatMsgInfo != null){
			this.mPosition = position;
			this.mChatMsgInfo = chatMsgInfo;
			setMsgValue();
		}
	}
	
	private void setMsgValue(){
		if (mChatMsgInfo != null) {
			TIMElem elem = mChatMsgInfo.getElem();
			// Returning here for non-text elements protects the TIMTextElem cast below and skips
			// every view update.
			if (elem == null || elem.getType() != TIMElemType.Text) {
				return;
			}
			setSendTime();
			// The raw text is not set directly. EmojiUtil's spannable conversion is applied first,
			// and its result is what the TextView shows.
			SpannableString spannableString = EmojiUtil.getInstace().getSpannableString(
					mContext, ((TIMTextElem) elem).getText());
			mChatcontentTv.setText(spannableString);
			ImExtUserInfo imExtUserInfo = mChatMsgInfo.getIMUserInfo();
			if(imExtUserInfo !=null){
				// A loaded avatar falls back to ic_me_user as its placeholder. With no extension
				// info, ic_me_user is loaded outright.
				ImageLoaderUtil.loadImage(imExtUserInfo.getFromUser().picAddress, mUserIv, R.drawable.ic_me_user);
			}else{
				ImageLoaderUtil.loadImage(R.drawable.ic_me_user, mUserIv);
			}
		}
	}

}
