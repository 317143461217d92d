/*
 * Callbacks for finished camera switch or enable requests, with their error codes.
 */
package com.belvilor.android.general_video.live.txy.listener;

public interface OnCameraChangeListener {

  void onSwitchCameraComplete(boolean isFront, int errCode);

  void onEnableCameraComplete(boolean isIsOpen, int errCode);
}
