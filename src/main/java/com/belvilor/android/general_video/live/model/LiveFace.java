/*
 * Describes one face item read from JSON: its id and name, a static and an animated image address,
 * and the int fields seq, times, type and randMax.
 */
package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LiveFace implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String id;
	@Expose
	public String name;

	@Expose
	public String pic;// 静图地址
	@Expose
	public String gif;// 动图地址

	@Expose
	public int seq;
	@Expose
	public int times;
	@Expose
	public int type;//0 普通 1 书写 2座驾 3QQ
	@Expose
	public int randMax;
}
