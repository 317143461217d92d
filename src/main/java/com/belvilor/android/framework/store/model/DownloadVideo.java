/*
 * Gives downloaded videos their own ORMLite table, download_video, with the columns of
 * DownloadableVideo and Video.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "download_video")
public class DownloadVideo extends DownloadableVideo {

	private static final long serialVersionUID = 1L;

	public DownloadVideo() {
	}

	public DownloadVideo(Video video) {
		super(video);
	}
}
