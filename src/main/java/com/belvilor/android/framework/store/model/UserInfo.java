/*
 * One user's profile, read from JSON through @Expose and stored by ORMLite in table user_info. It
 * holds identity and login data (uid, nickName, picAddress, tlsSig, bindMobile), follow, fan and
 * trend counts, levels and payment figures. isSidUser and isAdult derive flags from uid and
 * profile alone.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 用户. A user without uid is the sid (device) user of its profile.
 */
@DatabaseTable(tableName = "user_info")
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String PROFILE_ADULT = "general_adult";

	/**
	 * The row key is generated by the database rather than being uid, so the table can hold
	 * several rows, including users with no uid.
	 */
	@DatabaseField(generatedId = true)
	public long id;
	@Expose
	@DatabaseField
	public String uid;
	@Expose
	@DatabaseField
	public String nickName;
	@Expose
	@DatabaseField
	public String picAddress;
	@Expose
	@DatabaseField
	public String profile;
	@Expose
	@DatabaseField
	public String source;
	@Expose
	@DatabaseField
	public String tlsSig;
	@Expose
	@DatabaseField
	public String signature;
	@Expose
	@DatabaseField
	public String gender;
	@Expose
	@DatabaseField
	public String city;
	@Expose
	@DatabaseField
	public String bindMobile;
	@Expose
	@DatabaseField
	public boolean compelBindMobile;
	@Expose
	@DatabaseField
	public boolean havePay;
	@Expose
	@DatabaseField
	public boolean isLiveCreater;
	@Expose
	@DatabaseField
	public int level;
	@Expose
	@DatabaseField
	public int starLevel;
	@Expose
	@DatabaseField
	public int roomId;
	@Expose
	@DatabaseField
	public int focusCount;
	@Expose
	@DatabaseField
	public long fansCount;
	@Expose
	@DatabaseField
	public int trendsCount;
	@Expose
	@DatabaseField
	public long payWadiamond;
	@Expose
	@DatabaseField
	public String pgc_act;
	@Expose
	@DatabaseField
	public String pgc_cid;
	@Expose
	public String type;
	@Expose
	public String donate_type;
	@Expose
	public String waquXiu;

	public boolean isSidUser() {
		// An empty uid counts the same as a null one: uid "" gives true, uid "u1" gives false.
		return uid == null || uid.length() == 0;
	}

	public boolean isAdult() {
		// Compared from the constant's side, so a null profile gives false instead of throwing.
		return PROFILE_ADULT.equals(profile);
	}
}
