/*
 * A poster image record from JSON with its id, url, status, owner uid and creation time.
 */
package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Poster implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public String id;
	@Expose
	public String url;
	@Expose//状态 0 无效 1有效
	public int status;
	@Expose//是否为默认图片
	@SerializedName("default")
	public long default_status;
	@Expose//海报创建时间
	public long createTime;
	@Expose
	public String hostUid;
	
}
