/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * A voice element: the recorded file's path and its duration in seconds. The stand-in uploads
 * nothing: a receiver reads the sender's file (one device, one JVM).
 */
package com.tencent;

public class TIMSoundElem extends TIMElem {

	long mDuration;
	String mPath;

	public void setPath(String path) {
		mPath = path;
	}

	public String getPath() {
		return mPath;
	}

	public void setDuration(long duration) {
		mDuration = duration;
	}

	public long getDuration() {
		return mDuration;
	}

	@Override
	public TIMElemType getType() {
		return TIMElemType.Sound;
	}
}
