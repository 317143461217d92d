package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 收藏的视频. keepDownload: 0 kept only (no local copy), else kept with a download.
 */
@DatabaseTable(tableName = "keep_video")
public class KeepVideo extends DownloadableVideo {

	private static final long serialVersionUID = 1L;

	@DatabaseField
	public int keepDownload;

	public KeepVideo() {
	}

	public KeepVideo(Video video) {
		super(video);
	}
}
