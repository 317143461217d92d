/*
 * One occupant of a mic seat from JSON: seat type, avatar address, nickname and uid, a minimum and
 * a current wadiamond amount, and speak, forbid and focus flags.
 */
package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 其他麦位
 */
public class SeatMember implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public String sitType;
	@Expose
	public String picAddress;
	@Expose
	public String nickName;
	@Expose
	public String uid;
	@Expose
	public int minWadiamond;
	@Expose
	public boolean isSpeak;
	@Expose
	public boolean isForbid;
	@Expose
	public boolean isFocus;
	@Expose
	public int currentWadiamond;
}
