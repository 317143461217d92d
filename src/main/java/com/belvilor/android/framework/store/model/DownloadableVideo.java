package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * A video kept on the device. downloadStatus: 0 waiting, 1 downloading, 3 done; scaned: 1 once shown in the local list.
 */
public class DownloadableVideo extends Video {

	private static final long serialVersionUID = 1L;

	public static final int STATUS_DOWNLOADED = 3;

	@DatabaseField
	public int downloadStatus;
	@DatabaseField
	public int scaned;

	public DownloadableVideo() {
	}

	/**
	 * A new local copy of the video; its updateTime is the time it was taken.
	 */
	public DownloadableVideo(Video video) {
		super(video);
		updateTime = System.currentTimeMillis();
	}
}
