/*
 * Stores scanned videos in table scan_video with Video's columns only.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "scan_video")
public class ScanVideo extends Video {

	private static final long serialVersionUID = 1L;
}
