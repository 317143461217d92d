/*
 * Serializable poster record that Gson reads; @Expose marks the fields that take part when Gson is
 * built to require that annotation.
 */
package com.belvilor.android.general_video.live.txy.invite_live.modle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Poster implements Serializable {
	@Expose
	public String id;
	@Expose
	public long createTime;
	@Expose
	public String hostUid;
	@Expose
	public String url;
	/**
	 * The JSON key "default" is a Java keyword, so it is mapped onto default_status here.
	 */
	@Expose
	@SerializedName("default")
	public long default_status;
	@Expose
	public int status;
}
