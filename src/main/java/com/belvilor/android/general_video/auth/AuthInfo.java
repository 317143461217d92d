package com.belvilor.android.general_video.auth;

/**
 * 登录后的账号: its uid, nickname, login type (qq, sina) and avatar.
 */
public class AuthInfo {

	public String uid;
	public String nickname;
	public String type;
	public String profileUrl;
}
