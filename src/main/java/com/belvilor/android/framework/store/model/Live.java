/*
 * Describes a live room as read from JSON: its host and guardian (anchor, guardianship), where the
 * stream is published and pulled, encoder settings (fps, bitRate, hardCodeAble), its status and
 * audience counts, gift totals, and its start, end, last-alive and schedule times. Only fields
 * marked @Expose are mapped by a Gson that requires the annotation, and the nested PullStream
 * holds the pull address.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 直播. liveStatus 100: 直播中 (on air), 200: 预告 (scheduled, at scheduleTime).
 */
public class Live implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public String lsid;
	@Expose
	public String uid;
	@Expose
	public String name;
	@Expose
	public String ctag;
	@Expose
	public String imageUrl;
	@Expose
	public String thumbnailUrl;
	@Expose
	public String chatroomId;
	@Expose
	public String roomId;
	@Expose
	public String publishUrl;
	@Expose
	public int fps;
	@Expose
	public int bitRate;
	@Expose
	public boolean hardCodeAble;
	@Expose
	public int liveStatus;
	@Expose
	public int onlineCount;
	@Expose
	public long peopleAmount;
	@Expose
	public long wacoinAmount;
	@Expose
	public long wadiamondAmount;
	@Expose
	public long startTime;
	@Expose
	public long endTime;
	@Expose
	public long lastAliveTime;
	@Expose
	public long scheduleTime;
	@Expose
	public boolean receiveWacoin;
	@Expose
	public boolean showFirstRechargeDialog;
	@Expose
	public Anchor anchor;
	@Expose
	public Anchor guardianship;
	@Expose
	public PullStream pullStream;
	/**
	 * Video ids listed with the room, held as plain strings.
	 */
	@Expose
	public List<String> wids;

	/**
	 * Holds the stream's pull address; it is Serializable as well, since Live keeps one in a field
	 * and is itself Serializable.
	 */
	public static class PullStream implements Serializable {
		private static final long serialVersionUID = 1L;
		@Expose
		public String flv;
	}
}
