/*
 * ICamera implementation that keeps the display settings handed to it: front or back facing, the
 * beautify and sticker switches, the sticker path and the fps listener. It opens no camera and
 * produces no frames. getCamera returns null, and the lifecycle, focus and beauty-parameter calls
 * do nothing. Only switchCamera reaches out, passing the new facing to LivePublish.
 */
package com.belvilor.android.general_video.live.wq.st;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.belvilor.android.general_video.live.control.LivePublish;
import com.belvilor.android.general_video.live.wq.ICamera;

/**
 * 推流的摄像头画面 (SenseTime 美颜、贴纸, 画在 GLSurfaceView 上, 帧交给 LivePublish)。
 * 这里没有摄像头与 GL: 不打开相机也不出帧, 只记下方向、美颜与贴纸, 切换方向时告诉 LivePublish。
 */
public class STCameraDisplay implements ICamera {

	private final LivePublish mLivePublish;
	/**
	 * Starts as true, so the first switchCamera asks LivePublish for the back camera.
	 */
	private boolean isFront = true;
	private boolean isBeautify;
	private boolean isSticker;
	private String mStickerPath;
	private FpsChangeListener mFpsChangeListener;

	public STCameraDisplay(Context context, GLSurfaceView surfaceView, LivePublish livePublish) {
		mLivePublish = livePublish;
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public Camera getCamera() {
		return null;
	}

	@Override
	public void switchCamera() {
		isFront = !isFront;
		// Maps the flag to the Camera.CameraInfo facing constants.
		mLivePublish.switchCamera(isFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	@Override
	public void autoFocus() {
	}

	@Override
	public void setShowSticker(String path) {
		mStickerPath = path;
	}

	@Override
	public void setFpsChangeListener(FpsChangeListener listener) {
		mFpsChangeListener = listener;
	}

	@Override
	public void enableBeautify(boolean isEnable) {
		isBeautify = isEnable;
	}

	@Override
	public void enableSticker(boolean isEnable) {
		isSticker = isEnable;
	}

	@Override
	public void setBeautyParam(int action, float value) {
	}

	@Override
	public boolean isFrontCamera() {
		return isFront;
	}
}
