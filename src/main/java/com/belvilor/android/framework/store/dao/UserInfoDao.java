/*
 * DAO for UserInfo rows; the first row returned is taken as the session's user.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.UserInfo;

import java.util.List;

public class UserInfoDao extends AbstractDao<UserInfo> {

	public UserInfoDao() {
		super(UserInfo.class);
	}

	/**
	 * The user of the session, or null.
	 */
	public UserInfo getUser() {
		// getAll answers an empty list on failure, so this then answers null as well.
		List<UserInfo> users = getAll();
		return users.isEmpty() ? null : users.get(0);
	}

	public void saveOrUpdate(UserInfo userInfo) {
		save(userInfo);
	}
}
