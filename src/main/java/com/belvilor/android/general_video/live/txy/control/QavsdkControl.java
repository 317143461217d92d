package com.belvilor.android.general_video.live.txy.control;

import com.tencent.av.sdk.AVContext;

/**
 * 音视频 SDK 的控制: 登录 IM 成功后创建 AVContext, 直播间进出房间。
 */
public class QavsdkControl {

	private AVContext mAVContext;
	private boolean mIsLoginSuccess;

	/** IM 登录成功后为 identifier 创建 AVContext */
	public void startContext(String identifier) {
		if (mAVContext == null) {
			mAVContext = new AVContext();
		}
		mIsLoginSuccess = true;
	}

	/** 退出 IM 时退出房间并释放 AVContext */
	public void stopContext() {
		exitRoom();
		mAVContext = null;
		mIsLoginSuccess = false;
	}

	public AVContext getAVContext() {
		return mAVContext;
	}

	public boolean getIsLoginSuccess() {
		return mIsLoginSuccess;
	}

	/** 进入直播间; 未登录时不进入, 返回 false */
	public boolean enterRoom(int roomId) {
		if (mAVContext == null) {
			return false;
		}
		mAVContext.enterRoom(roomId);
		return true;
	}

	public void exitRoom() {
		if (mAVContext != null) {
			mAVContext.exitRoom();
		}
	}
}
