package com.belvilor.android.general_video.im.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.helper.ImMessageUtil;
import com.belvilor.android.general_video.im.model.ImMessageConversation;
import com.belvilor.android.general_video.ui.card.AbstractCard;
import com.belvilor.android.general_video.ui.widget.CircleImageView;
import com.belvilor.android.general_video.utils.DateHelper;

/**
 * Conversation row showing the name, the time and text of the last message, an unread badge and an
 * avatar.
 */
public class ImGroupConversationView extends AbstractCard<ImMessageConversation>{

	public ImMessageConversation mImConversation;
	public int mPosition;
	private CircleImageView mAvatar;
	private TextView mUserName;
	private TextView mSendTime;
	private TextView mLastMessage;
	private TextView mUnreadNum;
	public ImGroupConversationView(Context context, String refer) {
		super(context, refer);
		init();
	}

	@Override
	public void setCardContent(ImMessageConversation t, int position,
			ViewGroup parent) {
		// Conversations without a last message are skipped, so a recycled row keeps its previous
		// content.
		if(t != null && t.getMessage() != null) {
			mImConversation = t;
			mPosition = position;
			setValue();
		}
	}
	
	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.live_layer_conversation_item, this);
		mUserName = (TextView) findViewById(R.id.tv_msg_name);
		mSendTime = (TextView) findViewById(R.id.tv_msg_time);
		mLastMessage = (TextView) findViewById(R.id.tv_msg_content);
		mUnreadNum = (TextView) findViewById(R.id.tv_msg_unread_num);
		mAvatar = (CircleImageView) findViewById(R.id.iv_msg_avatar);
	}
	
	public void setValue() {
		if (mImConversation == null) {
			return;
		}
		mUserName.setText(mImConversation.getNickName());
		if(mImConversation.getMessage() != null) {
			mSendTime.setText(DateHelper.getTimeStr(mImConversation.getMessage().timestamp()));
			mLastMessage.setText(ImMessageUtil.getMsgContent(mImConversation.getMessage()));
		}

		// Counts above 99 show as "99+" on the wider badge; for example, 150 shows "99+".
		// INVISIBLE keeps the badge's space so the row layout does not shift.
		if (mImConversation.getUnRead() > 0) {
			mUnreadNum.setVisibility(View.VISIBLE);
			if(mImConversation.getUnRead() > 99) {
				mUnreadNum.setText(String.format("%1$s+", 99));
				mUnreadNum.setBackgroundResource(R.drawable.ic_unread_count_big);
			} else {
				mUnreadNum.setText(String.valueOf(mImConversation.getUnRead()));
				mUnreadNum.setBackgroundResource(R.drawable.ic_unread_count_small);
			}
		} else {
			mUnreadNum.setVisibility(View.INVISIBLE);
		}
		
		// Only "c_c2c" conversations load the peer avatar; all others show the default user icon.
		if("c_c2c".equals(mImConversation.getType())) {
			ImageLoaderUtil.loadImage(mImConversation.getAvatar(), mAvatar, R.drawable.ic_me_user);
		} else {
			ImageLoaderUtil.loadImage(R.drawable.ic_me_user, mAvatar);
		}
	}
}
