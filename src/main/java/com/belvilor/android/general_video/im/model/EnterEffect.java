package com.belvilor.android.general_video.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 进场特效: the full-width background picture and the master picture drawn over it.
 */
public class EnterEffect implements Serializable {

	@Expose
	public String totalBg;
	@Expose
	public String master;
}
