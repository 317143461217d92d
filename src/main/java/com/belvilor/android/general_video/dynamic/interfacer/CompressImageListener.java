/*
 * Callback pair reporting whether an image compression finished or failed.
 */
package com.belvilor.android.general_video.dynamic.interfacer;

public interface CompressImageListener {
	void compressSuccess();
	void compressFail();
}
