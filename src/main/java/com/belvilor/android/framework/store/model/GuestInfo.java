/*
 * One guest viewer as read from JSON: id, nick name, picture address and the amount paid, held as
 * a long.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 游客信息
 */
public class GuestInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public String id;
	@Expose
	public String nickName;
	@Expose
	public String picAddress;
	@Expose
	public long payAmount;
}
