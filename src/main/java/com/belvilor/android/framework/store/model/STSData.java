package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 阿里云OSS上传凭证: where the file goes (endpoint, bucket, key), the wid it uploads and the temporary credentials.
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
	/** the temporary key, secret and token the upload signs with, valid until expiration (GMT, ISO 8601) */
	@Expose
	public String accessKeyId;
	@Expose
	public String accessKeySecret;
	@Expose
	public String securityToken;
	@Expose
	public String expiration;
	/** where OSS posts callbackBody once the file is stored; its answer is the upload's result */
	@Expose
	public String callbackUrl;
	@Expose
	public String callbackBody;

	public String getHost() {
		return endpoint;
	}

	public String getBucketKey() {
		return bucket;
	}
}
