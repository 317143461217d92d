/*
 * Snapshot of the room's other mic seats from JSON: a previous occupant with a message, four
 * SeatMember slots (single, gold, silver, iron), a ban flag and a minimum wadiamond amount.
 */
package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 其他麦位
 */
public class OnLineMic implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public SeatMember oldUser;
	@Expose
	public String oldUserMsg;
	@Expose
	public SeatMember single;
	@Expose
	public SeatMember gold;
	@Expose
	public SeatMember silver;
	@Expose
	public SeatMember iron;
	@Expose
	public boolean isBannedByAnchor;
	@Expose
	public int minWadiamond;

}
