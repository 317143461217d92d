package com.belvilor.android.general_video.components;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.sync.SyncDataAction;

/**
 * 同步本地APP数据: uploads the play history and liked topics a logged-in user kept locally, until
 * one sync has succeeded for that user.
 */
public class AppEmbedSync {

	public static void sync() {
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		if (userInfo != null && !userInfo.isSidUser() && !PrefsUtil.isSyncSuc(userInfo, "flag_sync_data_status")) {
			SyncDataAction.getInstance().syncLocalData(null);
		}
	}
}
