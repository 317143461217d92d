/*
 * Mic-seat operation response: success and msg report the call, and imMsg nests the seat.
 */
package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.general_video.live.model.OnLineMic;

import java.io.Serializable;

/**
 * 上麦/下麦/禁麦的结果: imMsg carries the seat as sent to the room.
 */
public class OnLineMicContent extends DataContent {

	@Expose
	public boolean success;
	@Expose
	public String msg;
	@Expose
	public ImMsg imMsg;

	/**
	 * Serializing this wrapper also requires OnLineMic to be Serializable, as Java serialization
	 * demands of every field.
	 */
	public static class ImMsg implements Serializable {
		@Expose
		public OnLineMic mic;
	}
}
