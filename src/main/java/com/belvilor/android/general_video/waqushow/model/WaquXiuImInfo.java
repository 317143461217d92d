/*
 * Gson-mapped, serializable show message: one action id, the giving and target roles, and a
 * yindexType value, all marked @Expose.
 */
package com.belvilor.android.general_video.waqushow.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WaquXiuImInfo implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	/**
	 * 动作ID
	 */
	@Expose
	public String actionId;

	/**
	 * 角色信息
	 */
	@Expose
	public WaquXiuRole donateRole;

	/**
	 * 角色信息
	 */
	@Expose
	public WaquXiuRole targetRole;

	@Expose
	public int yindexType;

}
