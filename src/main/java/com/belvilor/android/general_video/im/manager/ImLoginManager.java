/*
 * Lazily created singleton around Tencent IM sign-in and sign-out. On a successful login it starts
 * the audio-video context for the same uid, sets up message handling, fetches the user's groups
 * and then runs the optional callback. A failed login is only logged, and the callback does not
 * run. Logout stops the context before signing out of IM.
 */
package com.belvilor.android.general_video.im.manager;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.im.helper.MessageEvent;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

/**
 * 登录/退出腾讯 IM; 登录成功后启动音视频 SDK 的 AVContext。
 */
public class ImLoginManager {

	private static ImLoginManager mInstance;

	public static synchronized ImLoginManager getInstance() {
		if (mInstance == null) {
			mInstance = new ImLoginManager();
		}
		return mInstance;
	}

	public boolean hasLogin() {
		// Asks TIMManager each time; a non-null login user counts as signed in, and nothing is
		// cached here.
		return TIMManager.getInstance().getLoginUser() != null;
	}

	public void loginIm(final String uid, String tlsSig) {
		loginIm(uid, tlsSig, null);
	}

	/** then, when given, runs once signed in. */
	public void loginIm(final String uid, String tlsSig, final Runnable then) {
		TIMManager.getInstance().login(uid, tlsSig, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				LogUtil.d("im login fail: " + code + " " + desc);
			}

			@Override
			public void onSuccess() {
				WaquApplication.getInstance().getQavsdkControl().startContext(uid);
				// 好友增删、入群成功等 IM 消息从此处理；我的群组先取一次
				MessageEvent.getInstance();
				ImUserInfoManager.getInstance().getForbidGroupListFromServer(null);
				if (then != null) {
					then.run();
				}
			}
		});
	}

	public void logoutIm() {
		WaquApplication.getInstance().getQavsdkControl().stopContext();
		TIMManager.getInstance().logout(new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess() {
			}
		});
	}
}
