/*
 * Serializable profile data for a user or anchor, held as Gson-exposed fields: identity text,
 * levels and counters, balances, yes-or-no flags, and a list of Badge objects.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 主播 / 用户卡片
 */
public class Anchor implements Serializable {

	/**
	 * A fixed value lets serialized copies keep loading after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	@Expose
	public String uid;
	@Expose
	public String nickName;
	@Expose
	public String picAddress;
	@Expose
	public String autograph;
	@Expose
	public String city;
	@Expose
	public String gender;
	@Expose
	public String ctag;
	@Expose
	public String recReason;
	@Expose
	public String role;
	@Expose
	public String groupId;
	@Expose
	public int level;
	@Expose
	public int starLevel;
	@Expose
	public int verify;
	@Expose
	public int num;
	@Expose
	public long roomId;
	@Expose
	public int focusCount;
	@Expose
	public int fansCount;
	@Expose
	public long wacoin;
	@Expose
	public long wadiamond;
	@Expose
	public long outOfMyWacoin;
	@Expose
	public long outWadiamond;
	@Expose
	public long registerTime;
	@Expose
	public boolean isAnchor;
	@Expose
	public boolean isContinue;
	@Expose
	public boolean isFocus;
	@Expose
	public boolean isForbid;
	@Expose
	public boolean isFriend;
	@Expose
	public boolean isGuest;
	/**
	 * Gson fills this from a JSON array of badge objects.
	 */
	@Expose
	public List<Badge> disBigBadges;
}
