/*
 * Contract for objects advanced by a no-argument update call.
 */
package com.belvilor.android.general_video.waqushow.spine;

public interface Updatable {

	void update ();
}
