/*
 * Adds the preparation step shared by concrete profile switchers, plus a helper that clears the
 * app's notifications. switchBefore wipes the stored coin count and the locally stored history,
 * topic, search, category and event tables when moving from a user that is not isSidUser to one
 * that is. It then forces newUser.profile to a default when LoginAction rejects it. Subclasses
 * call it at the start of doSwitch, so it runs on the background thread.
 */
package com.belvilor.android.general_video.profile;

import android.app.NotificationManager;
import android.content.Context;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.dao.CategoryDao;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.LBanEventDao;
import com.belvilor.android.framework.store.dao.LPlwEventDao;
import com.belvilor.android.framework.store.dao.LadEventDao;
import com.belvilor.android.framework.store.dao.LcwEventDao;
import com.belvilor.android.framework.store.dao.LddEventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.dao.LpwEventDao;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.account.action.LoginAction;

public abstract class SimpleUserProfileImpl extends AbstractUserProfile {

	protected void switchBefore(UserInfo oldUser, UserInfo newUser) {

		// The wipe runs only in this one direction; switching the other way, or between two users
		// of the same kind, keeps every stored row.
		if (!oldUser.isSidUser() && newUser.isSidUser()){
			//清空数据
			PrefsUtil.saveCommonIntPrefs("sp_total_wacoin", 0);
			DaoManager.getDao(HisVideoDao.class).deleteAll();
			DaoManager.getDao(TopicDao.class).deleteAll();
			DaoManager.getDao(SearchHistoryDao.class).deleteAll();
			DaoManager.getDao(CategoryDao.class).deleteAll();


			DaoManager.getDao(LdwEventDao.class).deleteAll();
			DaoManager.getDao(LpwEventDao.class).deleteAll();
			DaoManager.getDao(LadEventDao.class).deleteAll();
			DaoManager.getDao(LcwEventDao.class).deleteAll();
			DaoManager.getDao(LPlwEventDao.class).deleteAll();
			DaoManager.getDao(LBanEventDao.class).deleteAll();
			DaoManager.getDao(LpLiveEventDao.class).deleteAll();
			DaoManager.getDao(EventDao.class).deleteAll();
			DaoManager.getDao(LddEventDao.class).deleteAll();
		}
		// This changes the caller's newUser, so switchFinish later saves the default as the
		// current profile; the stored profile is seeded with the default only when none is saved
		// yet.
		if(!LoginAction.isLegalProfile(newUser.profile)){
			if(StringUtil.isNull(PrefsUtil.getProfile())){
				PrefsUtil.saveProfile("general_and");
			}
			newUser.profile = "general_and";
		}
	}

	/**
	 * 取消所有通知
	 */
	protected void cancelAllNotification(){
		// Gets the service through the application object, so no activity is needed.
		NotificationManager nm = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
}
