package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 阿里云OSS上传凭证: where the file goes (endpoint, bucket, key) and the wid it uploads.
 */
public class STSData implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public String endpoint;
	@Expose
	public String bucket;
	@Expose
	public String key;
	@Expose
	public String wid;

	public String getHost() {
		return endpoint;
	}

	public String getBucketKey() {
		return bucket;
	}
}
