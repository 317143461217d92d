/*
 * Result payload with a success flag and a message, both marked Expose for Gson.
 */
package com.belvilor.android.general_video.dynamic.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class DynamicContent extends DataContent {
	@Expose
	public boolean success;
	@Expose
	public String msg;
}
