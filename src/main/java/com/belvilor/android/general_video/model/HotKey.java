/*
 * Serializable Gson model for a hot word: its text, a start offset, a length and a field name.
 */
package com.belvilor.android.general_video.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class HotKey implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public String word;
	@Expose
	public int start;
	@Expose
	public int length;
	@Expose
	public String field;

	/**
	 * 获取结束位
	 *
	 * @return
	 */
	public int getLength() {
		// Returns the end offset rather than the stored length, e.g. start 3 and length 4 give 7.
		return start + length;
	}

}
