/*
 * Push-side live control. Construction loads the native wqavsdk library. onCreate builds the audio
 * recorder, a LivePublish configured from mLive, and an STCameraDisplay drawing into
 * gl_camera_view that feeds that publisher; it then starts audio, resumes the camera and notifies
 * the listeners. Camera calls (beauty, sticker, flash, switch, focus) go through the ICamera,
 * while mirror and network changes go to LivePublish. Most of these use fields set in onCreate
 * without a null check, so they must come after it.
 */
package com.belvilor.android.general_video.live.wq.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.View;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.control.LiveControl;
import com.belvilor.android.general_video.live.control.LivePublish;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.listener.OnCameraChangeListener;
import com.belvilor.android.general_video.live.txy.listener.OnRoomActionListener;
import com.belvilor.android.general_video.live.wq.ICamera;
import com.belvilor.android.general_video.live.wq.WqRecorder.AudioRecorder;
import com.belvilor.android.general_video.live.wq.st.STCameraDisplay;

public class WqControl extends LiveControl {

    private AudioRecorder mAudioRecorder;
    private ICamera mCameraDisplay;
    private LivePublish mLivePublish;

    public WqControl(AvLiveActivity avLiveActivity, String sourceType) {
        mAvLiveActivity = avLiveActivity;
        mSourceType = sourceType;
        initControl();
    }

    @Override
    public void initControl() {
        // Must run before any WqavSDK call made by AudioRecorder; loading the same library again
        // in one process has no further effect.
        System.loadLibrary("wqavsdk");
    }

    @Override
    public boolean isAvContentAvailable() {
        return true;
    }

    @Override
    public void setOnRoomActionListener(OnRoomActionListener roomActionListener) {
        onRoomActionListener = roomActionListener;
    }

    @Override
    public void setOnCameraChangeListener(OnCameraChangeListener cameraChangeListener) {
        onCameraChangeListener = cameraChangeListener;
    }

    @Override
    public void setFpsChangeListener(ICamera.FpsChangeListener fpsChangeListener) {
        // A listener passed before onCreate, or a null one, is dropped and not remembered for
        // later.
        if(mCameraDisplay!=null){
            if(fpsChangeListener != null)
                mCameraDisplay.setFpsChangeListener(fpsChangeListener);
        }
    }

    @Override
    public void setBeauty(int action,float beautyLevel) {
        // The level is scaled down by ten before it reaches the display, e.g. 7 becomes 0.7.
        mCameraDisplay.setBeautyParam(action,beautyLevel/10);
    }

    @Override
    public void showSticker(String stickerPath) {
        // A null or empty path disables stickers and clears the current one; otherwise stickers
        // are enabled before the path is set.
        if(TextUtils.isEmpty(stickerPath)){
            mCameraDisplay.enableSticker(false);
            mCameraDisplay.setShowSticker(null);
        }else{
            mCameraDisplay.enableSticker(true);
            mCameraDisplay.setShowSticker(stickerPath);
        }
    }

    @Override
    public void setMirror(boolean mirror) {
        mLivePublish.setMirror(mirror);
    }

    @Override
    public void onSwitchCamera() {
        mCameraDisplay.switchCamera();
        // Facing is read back from the display rather than toggled locally; the listener always
        // gets code 0.
        currentCameraIsFront = mCameraDisplay.isFrontCamera();
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onSwitchCameraComplete(currentCameraIsFront, 0);
        }
    }

    @Override
    public void autoFocusCamera() {
        mCameraDisplay.autoFocus();
    }

    /**
     * Toggles the torch: torch turns off, any other mode turns the torch on, and the new mode is
     * returned. With no camera or no flash mode it reports off and changes nothing.
     */
    @Override
    public String setFlashMode() {
        if (mCameraDisplay.getCamera() == null) {
            return Camera.Parameters.FLASH_MODE_OFF;
        }
        String mode = null;
        Camera.Parameters params = mCameraDisplay.getCamera().getParameters();
        String flashMode = params.getFlashMode();
        if (flashMode == null) {
            return Camera.Parameters.FLASH_MODE_OFF;
        }
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mode = Camera.Parameters.FLASH_MODE_OFF;
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mode = Camera.Parameters.FLASH_MODE_TORCH;
        }

        // Changes made on the Parameters object only take effect once written back to the camera.
        mCameraDisplay.getCamera().setParameters(params);
        return mode;
    }

    @Override
    @TargetApi(14)
    public void onCreate(Context context, View root) {
        mAudioRecorder = new AudioRecorder();
        // mLive must already be set; its URL, fps, hardware flag and bit rate configure the
        // publisher.
        mLivePublish = new LivePublish(mLive.publishUrl, mLive.fps, mLive.hardCodeAble,mLive.bitRate,"c_waqu");
        STCameraDisplay wqCameraDisplay = new STCameraDisplay(context,(GLSurfaceView) root.findViewById(R.id.gl_camera_view), mLivePublish);
        mCameraDisplay = wqCameraDisplay;
        //是否打开美颜
        mCameraDisplay.enableBeautify(true);
        mAudioRecorder.startRecorder();
        mCameraDisplay.onResume();

        mLivePublish.startCheckStream();
        mLivePublish.setAvLiveHandler(mHandler);

        //相机状态回调到最外层Activity
        if(onCameraChangeListener!=null){
            onCameraChangeListener.onEnableCameraComplete(true, 0);
        }

        if (onRoomActionListener != null) {
            onRoomActionListener.onRoomViewCreated();
            // The recorder gets the listener only here, after its thread has started, and only
            // when a room listener exists; only then can it report code 5 for successful audio
            // sends.
            mAudioRecorder.setOnRoomActionListener(onRoomActionListener);
        }
        if(mHandler != null) {
            mHandler.sendEmptyMessageDelayed(3, 10000L);
        }
    }

    @Override
    public void onResume() {
        // Guards against a resume that arrives before onCreate has created the display.
        if(mCameraDisplay != null) {
            mCameraDisplay.onResume();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Stops publishing first, then pauses and frees the camera, and last joins the audio
        // thread and frees the microphone.
        mLivePublish.destroy();
        mCameraDisplay.onPause();
        mCameraDisplay.onDestroy();
        mAudioRecorder.release();
    }

    @Override
    public void enterRoom(int roomId, boolean liveCreater) {
        // Posts message 4 and reports room creation with code 0 at once; no network join happens
        // here.
        mHandler.sendEmptyMessage(4);

        if (onRoomActionListener != null) {
            onRoomActionListener.onRoomCreate(0);
        }
    }

    @Override
    public void exitRoom() {

    }

    @Override
    public void setNetType(int netType) {
        if(mLivePublish!=null){
            mLivePublish.onNetChange(netType);
        }
    }

    @Override
    public boolean hostRequestView(String selfIdentifier) {
        return true;
    }

    @Override
    public void checkStreamReport() {

    }

    @Override
    public void recordVideo(boolean start) {
        // Only a stop request posts message 1; a start request does nothing.
        if(!start && mHandler != null) {
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void pushStreamAction(boolean push) {

    }

}
