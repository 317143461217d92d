/*
 * Serializable, so a face can be passed in an Intent or a Bundle; the fields carry Gson's @Expose.
 */
package com.belvilor.android.general_video.snap.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 一个表情: 头像图片和名字
 */
public class Face implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public String pic;
	@Expose
	public String name;
}
