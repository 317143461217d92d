/*
 * Conversation list row for group chats, showing the name, the last message's time, a one-line
 * preview, an unread badge and a forbidden-group icon. setCardContent stores the conversation and
 * position, then calls setValue. setValue takes the group id from the last message's conversation
 * peer and reads that group's cached forbid flag from ImUserInfoManager. getMsgContent turns the
 * first element of that message into preview text.
 */
package com.belvilor.android.general_video.live.txy.im.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.manager.ImUserInfoManager;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.im.model.ImMessageConversation;
import com.belvilor.android.general_video.ui.card.AbstractCard;
import com.belvilor.android.framework.utils.DateUtil;


public class ImGroupConversationView extends AbstractCard<ImMessageConversation> {

	public ImMessageConversation mImConversation;
	public int mPosition;
	private ImageView mAvatar;
	private TextView mUserName;
	private TextView mSendTime;
	private TextView mLastMessage;
	private TextView mUnreadNum;
	private ImageView mGroupForbidIv;

	public ImGroupConversationView(Context context, String from) {
		super(context, from);
		init();
	}

	@Override
	public void setCardContent(ImMessageConversation conversation, int position, ViewGroup parent) {
		if (conversation != null) {
			mImConversation = conversation;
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
		mAvatar = (ImageView) findViewById(R.id.iv_msg_avatar);
		mGroupForbidIv = (ImageView) findViewById(R.id.iv_group_forbid);
	}

	public void setValue() {
		if (mImConversation != null) {
			// True when the cached group info for this peer is marked forbid; below it decides
			// between the forbid icon and the unread badge.
			boolean isNoInfoGroup = false;
			if (mImConversation.getMessage() != null && mImConversation.getMessage().getConversation() != null) {
				String groupId = mImConversation.getMessage().getConversation().getPeer();
				isNoInfoGroup = ImUserInfoManager.getInstance().getGroupInfo(groupId) != null && ImUserInfoManager.getInstance().getGroupInfo(groupId).forbid;
			}
			// The forbid icon is set here, reset further down and set again at the end by the same
			// test; the last write decides what shows.
			if (mImConversation.getMessage() != null && mImConversation.getMessage().getConversation() != null) {
				String groupId = mImConversation.getMessage().getConversation().getPeer();
				if (ImUserInfoManager.getInstance().getGroupInfo(groupId) != null && ImUserInfoManager.getInstance().getGroupInfo(groupId).forbid) {
					mGroupForbidIv.setVisibility(View.VISIBLE);
				} else {
					mGroupForbidIv.setVisibility(View.GONE);
				}
			} else {
				mGroupForbidIv.setVisibility(View.GONE);
			}

			{
				{
					mUserName.setText(mImConversation.getDisplayUserName());
					if (mImConversation.getMessage() != null) {
						// The SDK timestamp is multiplied by 1000 before formatting, turning
						// seconds into milliseconds.
						mSendTime.setText(DateUtil.formatDate(mImConversation.getMessage().timestamp() * 1000, "MM月dd日 HH:mm"));
						mLastMessage.setText(getMsgContent(mImConversation.getMessage()));
					}
					mGroupForbidIv.setVisibility(View.GONE);
					mUnreadNum.setVisibility(INVISIBLE);
					// A forbidden group shows the icon and hides the unread badge, even when
					// unread messages exist.
					if (isNoInfoGroup) {
						mGroupForbidIv.setVisibility(View.VISIBLE);
					} else if (mImConversation.getUnRead() > 0) {
						mUnreadNum.setVisibility(View.VISIBLE);
						// Counts above 99 are capped: 150 shows 99+, while 7 shows 7.
						if (mImConversation.getUnRead() > 99) {
							mUnreadNum.setText("99+");
						} else {
							mUnreadNum.setText(mImConversation.getUnRead() + "");
						}
						mUnreadNum.setTextColor(Color.BLACK);
					} else {
						mUnreadNum.setVisibility(View.INVISIBLE);
					}
					// 群头像
					if ("c_group".equals(mImConversation.getType())) {
						// Both branches set the same drawable, so every conversation gets this
						// avatar.
						mAvatar.setImageResource(R.drawable.ic_feedback_vatar_app);
					} else {
						mAvatar.setImageResource(R.drawable.ic_feedback_vatar_app);
					}

					if (mImConversation.getMessage() != null && mImConversation.getMessage().getConversation() != null) {
						String groupId = mImConversation.getMessage().getConversation().getPeer();
						if (ImUserInfoManager.getInstance().getGroupInfo(groupId) != null && ImUserInfoManager.getInstance().getGroupInfo(groupId).forbid) {
							mGroupForbidIv.setVisibility(View.VISIBLE);
						} else {
							mGroupForbidIv.setVisibility(View.GONE);
						}
					} else {
						mGroupForbidIv.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	private String getMsgContent(TIMMessage msg) {
		String msgContent = "";
		// Only the first element sets the preview: a message with an image first and text after it
		// previews as [图片].
		TIMElem elem = msg.getElement(0);
		if (elem == null) {
			msgContent = "";

		} else if (elem.getType() == TIMElemType.Text) {
			msgContent = ((TIMTextElem) elem).getText();
		} else if (elem.getType() == TIMElemType.Image) {
			msgContent = "[图片]";
		} else if (elem.getType() == TIMElemType.File) {
			msgContent = "[文件]";
		} else if (elem.getType() == TIMElemType.Sound) {
			msgContent = "[语音]";
		} else if (elem.getType() == TIMElemType.GroupTips) {
			msgContent = "[群事件通知]";
		} else if (elem.getType() == TIMElemType.Video) {
			msgContent = "[视频]";
		} else if (elem.getType() == TIMElemType.Custom) {
			// Custom elements are parsed into ImExtUserInfo; share and p_custom_tip get labels,
			// any other type gives an empty preview.
			ImExtUserInfo ext = new ImExtUserInfo(elem);
			if ("share".equals(ext.type)) {
				msgContent = "[分享]";
			} else if ("p_custom_tip".equals(ext.type)) {
				msgContent = "[群事件通知]";
			} else {
				msgContent = "";
			}
		}
		// Element types not matched above return the empty string.
		return msgContent;
	}
}
