package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 播放记录: msec is the position reached, updateTime the time it was watched.
 */
@DatabaseTable(tableName = "his_video")
public class HisVideo extends Video {

	private static final long serialVersionUID = 1L;

	@DatabaseField
	public int localWatch;
	@DatabaseField
	public long maxWatchDuration;

	public HisVideo() {
	}

	/**
	 * A record of watching the video now.
	 */
	public HisVideo(Video video) {
		super(video);
		updateTime = System.currentTimeMillis();
	}
}
