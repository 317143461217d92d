package com.belvilor.android.general_video.live.control;

/**
 * Camera operations a live control exposes to the room screen; each implementation decides what a
 * call does for its back end.
 */
public interface LiveCameraAction {

    /**
     * 前后置摄像机切换
     */
    void onSwitchCamera();

    /**
     * 闪光灯
     */
    String setFlashMode();

    /**
     * 是否镜像
     * @param isMirror
     */
    void setMirror(boolean isMirror);

    /**
     *  自动对焦
     */
    void autoFocusCamera();

    /**
     * 贴纸
     */
    void showSticker(String sickerPath);

    /**
     * 美颜设置
     * @param type
     * @param level
     */
    void setBeauty(int type, float level);

}
