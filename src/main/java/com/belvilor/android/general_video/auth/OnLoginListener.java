package com.belvilor.android.general_video.auth;

/**
 * 登录结果: the signed-in account, or a failed login.
 */
public interface OnLoginListener {

	void loginSuccess(AuthInfo info);

	void loginFail();
}
