/*
 * Gives these videos their own ORMLite table, zerom_video, with the columns of DownloadableVideo
 * and Video.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "zerom_video")
public class ZeromVideo extends DownloadableVideo {

	private static final long serialVersionUID = 1L;

	public ZeromVideo() {
	}

	public ZeromVideo(Video video) {
		super(video);
	}
}
