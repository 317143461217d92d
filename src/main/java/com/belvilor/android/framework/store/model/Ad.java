/*
 * Serializable list-ad data; Gson reads and writes the three exposed fields.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 列表广告
 */
public class Ad implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public String app;
	@Expose
	public String bannerImage;
	@Expose
	public String bannerImageSize;
}
