/*
 * One gift as read from JSON: id, name, picture, a combo flag held as an int, and its wadiamond
 * amount.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 蛙钻礼物
 */
public class WaDiamond implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public String pic;
	@Expose
	public int iscombo;
	@Expose
	public int wadiamond;
}
