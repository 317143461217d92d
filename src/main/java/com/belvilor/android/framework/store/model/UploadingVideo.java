package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 上传的视频: a local file being uploaded by uid (isLocal), or an uploaded one from the server.
 * status: 0 waiting, 1 done, 4 to upload, 10-13 failed or checked by the server, 101 removed.
 */
@DatabaseTable(tableName = "uploading_video")
public class UploadingVideo extends Video {

	private static final long serialVersionUID = 1L;

	@DatabaseField
	public String uid;
	@Expose
	@DatabaseField
	public int status;
	@Expose
	@DatabaseField
	public String cause;
	@DatabaseField
	public String videoPath;
	@DatabaseField
	public String videoImgPath;
	@DatabaseField
	public long size;
	@Expose
	@DatabaseField
	public long uploadTime;
	@DatabaseField
	public boolean isLocal;
	@DatabaseField
	public boolean isHaveUploaded;
}
