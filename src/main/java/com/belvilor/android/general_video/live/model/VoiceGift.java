/*
 * Voice gift settings from JSON: a long maximum time and an int wadiamond amount.
 */
package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class VoiceGift implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public long maxTime;
	@Expose
	public int wadiamond;
}
