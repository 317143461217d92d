/*
 * One play address of a video; Video keeps a list of these, serialized into a single column.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 视频播放地址
 */
public class PlayUrl implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public String url;
}
