package com.belvilor.android.framework.session;

import android.os.Environment;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.SDCardManager;

/**
 * 当前用户: a logged-in user, or the sid (guest) user. The user is kept in the UserInfoDao table,
 * so it survives a restart.
 */
public class Session {

	private static Session mInstance;

	/** the app this session belongs to: a new app (process) starts a new session */
	private final Application mApp;

	private UserInfo mUserInfo;

	private Session(Application app) {
		mApp = app;
	}

	public static synchronized Session getInstance() {
		if (mInstance == null || mInstance.mApp != Application.getInstance()) {
			mInstance = new Session(Application.getInstance());
		}
		return mInstance;
	}

	/**
	 * 当前用户, null when nobody (not even the sid user) is in the session.
	 */
	public synchronized UserInfo getCurUserInfo() {
		if (mUserInfo == null) {
			mUserInfo = DaoManager.getDao(UserInfoDao.class).getUser();
		}
		return mUserInfo;
	}

	public UserInfo getUserInfo() throws IllegalUserException {
		UserInfo userInfo = getCurUserInfo();
		if (userInfo == null) {
			throw new IllegalUserException("no user in session");
		}
		return userInfo;
	}

	/**
	 * 是否登录: a sid user is a guest, not logged in.
	 */
	public boolean isLogined() {
		UserInfo userInfo = getCurUserInfo();
		return userInfo != null && !userInfo.isSidUser();
	}

	public boolean isCurrentUser(String uid) {
		return uid != null && isLogined() && uid.equals(getCurUserInfo().uid);
	}

	public synchronized void login(UserInfo userInfo) {
		UserInfoDao dao = DaoManager.getDao(UserInfoDao.class);
		dao.deleteAll();
		dao.saveOrUpdate(userInfo);
		mUserInfo = userInfo;
	}

	public synchronized void logout() {
		DaoManager.getDao(UserInfoDao.class).deleteAll();
		mUserInfo = null;
	}

	public String getDbName(String profile) {
		return "wq_" + profile + ".db";
	}

	/**
	 * 应用根目录: on external storage when mounted, else in the cache dir.
	 */
	public String getRootPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + SDCardManager.getRootDirSuffix(true);
		}
		return Application.getInstance().getCacheDir().getAbsolutePath() + SDCardManager.getRootDirSuffix(true);
	}

	/**
	 * 旧版本的用户目录: rootPath/sid/profile/ or rootPath/uid_xxx/profile/.
	 */
	public String getUserPath(UserInfo user, String rootPath) {
		if (user.isSidUser()) {
			return rootPath + "/sid/" + user.profile + "/";
		}
		return rootPath + "/uid_" + user.uid + "/" + user.profile + "/";
	}
}
