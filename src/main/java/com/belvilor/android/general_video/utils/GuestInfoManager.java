package com.belvilor.android.general_video.utils;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.model.GuestInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.content.GuestUserContent;

/**
 * 游客信息: kept in memory, read back from the answer SyncGuestInfoTask saved under
 * "flag_guest_user_info" when not yet loaded.
 */
public class GuestInfoManager {

	private static GuestInfoManager sInstance;

	/** the app (process) this guest info belongs to: a new app reads it again */
	private Application mApp;

	private GuestInfo mGuestInfo;

	public static synchronized GuestInfoManager getInstance() {
		if (sInstance == null || sInstance.mApp != Application.getInstance()) {
			sInstance = new GuestInfoManager();
			sInstance.mApp = Application.getInstance();
		}
		return sInstance;
	}

	public GuestInfo getGuestInfo() {
		if (mGuestInfo == null) {
			String saved = PrefsUtil.getCommonStringPrefs("flag_guest_user_info", "");
			if (!StringUtil.isNull(saved)) {
				try {
					GuestUserContent content = JsonUtil.fromJson(saved, GuestUserContent.class);
					if (content != null) {
						mGuestInfo = content.guest;
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}
		return mGuestInfo;
	}

	public void updateGuestInfo(GuestInfo guestInfo) {
		mGuestInfo = guestInfo;
	}
}
