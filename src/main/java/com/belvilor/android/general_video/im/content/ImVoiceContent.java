/*
 * Holds a parsed voice-message response: a success flag, a voiceId, a message text, and an
 * ImVoiceInfo describing the sender and the gift or display data attached to it.
 */
package com.belvilor.android.general_video.im.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.general_video.waqushow.model.WaquXiuImInfo;

public class ImVoiceContent extends DataContent{
	
	@Expose
	public boolean success;

	@Expose
	public String voiceId;

	@Expose
	public ImVoiceInfo imMsg;

	@Expose
	public String msg;
	
	public static class ImVoiceInfo{
	@Expose
	public String uid;

	@Expose
	public String nickName;

	@Expose
	public String pic;
	
	/**
	 * The -1 defaults for wabiCount and onlineCount keep a value that was never filled in distinct
	 * from a real zero.
	 */
	@Expose
	public long wabiCount = -1;
	
	@Expose
	public int onlineCount = -1;
	
	@Expose
	public long wadiamondTotalCount;

	/**
	 * Defaults to 3 * 1000, that is 3000, when no value is supplied.
	 */
	@Expose
	public long lastDuration = 3 * 1000;
	
	@Expose
	public Badge bigBadge;
	
	@Expose
	public int fansCount;
	
	@Expose
	public String type;

	@Expose
	public double rat;
	
	@Expose
	public String donate_type;
	
	@Expose
	public String data;
	
	@Expose
	public int level;
	
	@Expose
	public int priority;
	
	@Expose
	public WaquXiuImInfo waquXiu;

}
}
