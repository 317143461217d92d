/*
 * Implements LiveControl on the Tencent audio/video SDK, handing room entry and exit to the
 * app-wide QavsdkControl. Room results reach OnRoomActionListener: creation reports 0 when
 * QavsdkControl entered and -1 when it had no AVContext, and close always reports 0. Switching the
 * camera only flips currentCameraIsFront and reports success; flash is always off, and many hooks
 * have empty bodies. isAvContentAvailable mirrors the QavsdkControl login flag, which holds from
 * startContext until stopContext. onDestroy exits the room, which also fires onRoomClose.
 */
package com.belvilor.android.general_video.live.txy.control;

import android.content.Context;
import android.hardware.Camera;
import android.view.View;

import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.live.control.LiveControl;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.listener.OnCameraChangeListener;
import com.belvilor.android.general_video.live.txy.listener.OnRoomActionListener;
import com.belvilor.android.general_video.live.wq.ICamera;

/**
 * 腾讯音视频 SDK 的直播控制: 通过 QavsdkControl 进出房间; 摄像头与美颜由 SDK 处理 (其替身不采集画面,
 * 这里只记下摄像头方向与镜像)。
 */
public class TencentControl extends LiveControl {

	protected ICamera.FpsChangeListener mFpsChangeListener;
	/**
	 * Starts true; setMirror only records the value.
	 */
	protected boolean isMirror = true;

	public TencentControl(AvLiveActivity avLiveActivity, String sourceType) {
		mAvLiveActivity = avLiveActivity;
		mSourceType = sourceType;
		// initControl has an empty body here, so construction only stores the activity and source
		// type.
		initControl();
	}

	@Override
	public void initControl() {
	}

	@Override
	public void setOnRoomActionListener(OnRoomActionListener listener) {
		onRoomActionListener = listener;
	}

	@Override
	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	@Override
	public void setFpsChangeListener(ICamera.FpsChangeListener fpsChangeListener) {
		mFpsChangeListener = fpsChangeListener;
	}

	@Override
	public boolean isAvContentAvailable() {
		// True from QavsdkControl.startContext until stopContext.
		return WaquApplication.getInstance().getQavsdkControl().getIsLoginSuccess();
	}

	@Override
	public void enterRoom(int channelId, boolean muteMic) {
		// muteMic is not applied; the listener gets 0 when QavsdkControl had an AVContext and -1
		// when it did not.
		boolean entered = WaquApplication.getInstance().getQavsdkControl().enterRoom(channelId);
		if (onRoomActionListener != null) {
			onRoomActionListener.onRoomCreate(entered ? 0 : -1);
		}
	}

	@Override
	public void exitRoom() {
		WaquApplication.getInstance().getQavsdkControl().exitRoom();
		if (onRoomActionListener != null) {
			// Close is reported as 0 whether or not a room was entered.
			onRoomActionListener.onRoomClose(0);
		}
	}

	@Override
	public boolean hostRequestView(String identifier) {
		// No per-identifier request is made; the result is only whether the SDK login is up.
		return isAvContentAvailable();
	}

	@Override
	public void setNetType(int netType) {
	}

	@Override
	public void onSwitchCamera() {
		// No hardware call here: the flag flips and success (code 0) is reported with the new
		// side.
		currentCameraIsFront = !currentCameraIsFront;
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onSwitchCameraComplete(currentCameraIsFront, 0);
		}
	}

	@Override
	public String setFlashMode() {
		return Camera.Parameters.FLASH_MODE_OFF;
	}

	@Override
	public void setMirror(boolean mirror) {
		isMirror = mirror;
	}

	@Override
	public void autoFocusCamera() {
	}

	@Override
	public void showSticker(String stickerPath) {
	}

	@Override
	public void setBeauty(int type, float level) {
	}

	@Override
	public void pushStreamAction(boolean pushStream) {
	}

	@Override
	public void recordVideo(boolean record) {
	}

	@Override
	public void checkStreamReport() {
	}

	@Override
	public void onCreate(Context context, View root) {
		// Enabling the camera is reported only for the room's creator; room views are reported
		// created for every user.
		if (onCameraChangeListener != null && mUserInfo != null && mUserInfo.isLiveCreater) {
			onCameraChangeListener.onEnableCameraComplete(true, 0);
		}
		if (onRoomActionListener != null) {
			onRoomActionListener.onRoomViewCreated();
		}
	}

	@Override
	public void onPause() {
		// setPaused comes from LiveControl; onResume clears it again.
		setPaused(true);
	}

	@Override
	public void onResume() {
		setPaused(false);
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		// Leaving on destroy releases the room through QavsdkControl and fires onRoomClose(0) when
		// a listener is set.
		exitRoom();
	}
}
