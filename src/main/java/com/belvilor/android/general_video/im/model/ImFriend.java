/*
 * Holds one friend's id, nickname, avatar address and pinyin, and derives the group letter the
 * friend list uses from the pinyin.
 */
package com.belvilor.android.general_video.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 好友；pinyin 是昵称的拼音，好友列表按它排序分组
 */
public class ImFriend implements Serializable {

	@Expose
	public String uid;
	@Expose
	public String nickName;
	@Expose
	public String picAddress;
	@Expose
	public String pinyin;

	/** 分组字母：拼音首字母，不是字母时为 # */
	public String getFirstLetter() {
		// A null, empty or non-letter start gives "#", so "123abc" groups under "#".
		if (pinyin == null || pinyin.length() == 0 || !Character.isLetter(pinyin.charAt(0))) {
			return "#";
		}
		// The first character keeps its case, so "wang" gives "w"; Character.isLetter also accepts
		// non-Latin letters, which are returned as they are.
		return pinyin.substring(0, 1);
	}
}
