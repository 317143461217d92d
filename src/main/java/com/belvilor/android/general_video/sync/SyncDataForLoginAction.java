/*
 * Runs the user-data sync after login and records its outcome as a per-user boolean preference.
 * syncServiceData does nothing when offline, when no user is logged in or for a sid user;
 * otherwise it starts SyncUserInfoAction with mHandler. mHandler turns that action's success or
 * failure message into a stored true or false through syncFinish.
 */
package com.belvilor.android.general_video.sync;

import android.os.Handler;
import android.os.Message;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.sync.action.SyncUserInfoAction;

/**
 * 登录同步数据
 */
@Deprecated
public class SyncDataForLoginAction {
    private static SyncDataForLoginAction mInstance;

    private SyncDataForLoginAction() {

    }

    public static SyncDataForLoginAction getInstance() {
        if (mInstance == null) {
            mInstance = new SyncDataForLoginAction();
        }
        return mInstance;
    }

    private void syncFinish(boolean success) {
        // The user is read when the reply arrives, not when the request started, so the flag goes
        // to whoever is current at that moment.
        UserInfo curUserInfo = Session.getInstance().getCurUserInfo();
        if (success) {
            PrefsUtil.saveProfileBooleanPrefs(curUserInfo, "flag_sync_data_result", true);
        } else {
            PrefsUtil.saveProfileBooleanPrefs(curUserInfo, "flag_sync_data_result", false);
        }
    }

    public void syncServiceData() {
        if (NetworkUtil.isConnected(WaquApplication.getInstance())) {
            UserInfo userInfo = Session.getInstance().getCurUserInfo();

            // Skipped users never get a reply, so the stored result flag keeps its previous value.
            if (userInfo == null || userInfo.isSidUser()) {
                return;
            }

            new SyncUserInfoAction(mHandler).doAction();
        }
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ISyncDataAction.SYNC_USER_DATA_SUCCESS:
                    syncFinish(true);
                    break;

                case ISyncDataAction.SYNC_USER_DATA_FAIL:
                    syncFinish(false);
                    break;
            }
        }
    };
}
