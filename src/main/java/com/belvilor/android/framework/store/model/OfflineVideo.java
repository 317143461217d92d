/*
 * Gives offline videos their own ORMLite table, offline_video, with the columns of
 * DownloadableVideo and Video.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "offline_video")
public class OfflineVideo extends DownloadableVideo {

	private static final long serialVersionUID = 1L;

	public OfflineVideo() {
	}

	public OfflineVideo(Video video) {
		super(video);
	}
}
