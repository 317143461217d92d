/*
 * Stand-in for the Tencent AV SDK (served by no registry), with only the members the app calls.
 * There is no camera pipeline and no beauty filter: frames handed in are dropped.
 */
package com.tencent.av.sdk;

public class AVVideoCtrl {

	public static boolean isEnableBeauty() {
		return false;
	}

	/** Takes one external frame; nothing is sent, so it is dropped. */
	public int fillExternalCaptureFrame(byte[] data, int length, int width, int height, int rotation, int colorFormat, int srcType) {
		return 0;
	}
}
