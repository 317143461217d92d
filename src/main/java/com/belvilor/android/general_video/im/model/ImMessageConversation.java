/*
 * Holds one row of the conversation list: its type, id, nickname, avatar, TIMMessage and unread
 * count, all set from outside through plain setters. Its only logic is picking the display name,
 * with the nickname first and the id as fallback.
 */
package com.belvilor.android.general_video.im.model;

import com.belvilor.android.framework.utils.StringUtil;
import com.tencent.TIMMessage;

/**
 * 会话列表的一项：type 为 c_c2c、c_group，或固定项 c_waqu_system、c_system、c_feedBack；
 * name 是对方 id 或群 id（固定项为显示名），nick 是对方昵称或群名
 */
public class ImMessageConversation {

	private String mType;
	private String mName;
	private String mNick;
	private String mAvatar;
	private TIMMessage mMessage;
	private long mUnRead;

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getNick() {
		return mNick;
	}

	public void setNick(String nick) {
		mNick = nick;
	}

	/**
	 * Returns the same value as getDisplayUserName.
	 */
	public String getNickName() {
		return getDisplayUserName();
	}

	/** 有昵称时显示昵称，否则显示 name */
	public String getDisplayUserName() {
		// When StringUtil.isNotNull rejects mNick, the row falls back to mName, so a conversation
		// with no nickname shows its id.
		return StringUtil.isNotNull(mNick) ? mNick : mName;
	}

	public String getAvatar() {
		return mAvatar;
	}

	public void setAvatar(String avatar) {
		mAvatar = avatar;
	}

	public TIMMessage getMessage() {
		return mMessage;
	}

	public void setMessage(TIMMessage message) {
		mMessage = message;
	}

	public long getUnRead() {
		return mUnRead;
	}

	public void setUnRead(long unRead) {
		mUnRead = unRead;
	}
}
