/*
 * Plain DAO for UploadingVideo rows, plus Property constants naming its columns for building Query
 * conditions.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.UploadingVideo;

/**
 * 上传的视频
 */
public class UploadingVideoDao extends AbstractDao<UploadingVideo> {

	public UploadingVideoDao() {
		super(UploadingVideo.class);
	}

	/**
	 * Each Property holds the column name as a literal string, so renaming a model field means
	 * changing the matching string here.
	 */
	public static class Properties {
		public static final Property wid = new Property("wid");
		public static final Property uid = new Property("uid");
		public static final Property status = new Property("status");
		public static final Property uploadTime = new Property("uploadTime");
		public static final Property videoPath = new Property("videoPath");
	}
}
