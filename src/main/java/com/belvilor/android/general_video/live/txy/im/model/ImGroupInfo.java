/*
 * Group record read through Gson: id, picture, member count, name, forbid state with its message
 * and endTime, owner, and whether join is set.
 */
package com.belvilor.android.general_video.live.txy.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ImGroupInfo implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose public String groupId;
	@Expose public String pic;
	@Expose public int userNum;
	@Expose public String groupName;
	@Expose public boolean forbid;
	@Expose public String forbidMsg;
	@Expose public long endTime;
	@Expose public String ownerId;
	@Expose public boolean join;

	/**
	 * Only groupId is set here; every other field keeps its Java default until filled.
	 */
	public ImGroupInfo(String groupId) {
		this.groupId = groupId;
	}
}
