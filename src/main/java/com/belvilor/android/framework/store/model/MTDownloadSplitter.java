package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 多线程下载的一段: bytes start..end of the video wid, done up to pos.
 */
@DatabaseTable(tableName = "mt_download_splitter")
public class MTDownloadSplitter {

	@DatabaseField(generatedId = true)
	public long id;
	@DatabaseField(index = true)
	public String wid;
	@DatabaseField
	public long start;
	@DatabaseField
	public long end;
	@DatabaseField
	public long pos;
}
