/*
 * Extends DataContent with a success flag, a message, a list of DynamicMessage entries and an int
 * lastpos, all marked Expose for Gson.
 */
package com.belvilor.android.general_video.dynamic.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class DynamicMessageContent extends DataContent {
	@Expose
	public boolean success;
	@Expose
	public String msg;
	@Expose
	public List<DynamicMessage> dynamics;
	@Expose
	public int lastpos;
}
