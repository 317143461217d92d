/*
 * Declares what a live push controller needs from a camera preview: lifecycle calls, camera switch
 * and focus, beauty and sticker switches, an FPS callback, and the raw Camera for parameter
 * changes.
 */
package com.belvilor.android.general_video.live.wq;

import android.hardware.Camera;

public interface ICamera {

    void onResume();

    void onPause();

    void onDestroy();

    Camera getCamera();

    void switchCamera();

    void autoFocus();

    void setShowSticker(String path);

    void setFpsChangeListener(FpsChangeListener listener);

    void enableBeautify(boolean isEnable);

    void enableSticker(boolean isEnable);

    void setBeautyParam(int action,float value);

    boolean isFrontCamera();

    interface FpsChangeListener {
        void onFpsChanged(int fps);
    }
}
