package com.belvilor.android.general_video.content;

import com.belvilor.android.framework.lib.data.DataContent;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 拍摄素材列表
 */
public class SnapResContent extends DataContent {

	/**
	 * 一个素材
	 */
	public static class SnapRes implements Serializable {
		/** 素材的图 */
		@Expose
		public String pic;
	}
}
