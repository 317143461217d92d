/*
 * A TencentControl subclass that keeps room entry and exit from its parent and overrides the
 * sticker and beauty calls so they only store the latest sticker path and beauty level in fields;
 * the beauty type argument is not stored.
 */
package com.belvilor.android.general_video.live.txy.control;

import com.belvilor.android.general_video.live.txy.AvLiveActivity;

/**
 * 腾讯音视频 SDK 加 SenseTime 美颜与贴纸: 进出房间同 TencentControl, 记下美颜与贴纸的设置
 */
public class TencentSenseControl extends TencentControl {

	private String mStickerPath;
	private float mBeautyLevel;

	public TencentSenseControl(AvLiveActivity avLiveActivity, String sourceType) {
		super(avLiveActivity, sourceType);
	}

	@Override
	public void showSticker(String stickerPath) {
		mStickerPath = stickerPath;
	}

	@Override
	public void setBeauty(int type, float level) {
		mBeautyLevel = level;
	}
}
