/*
 * Performs the switch: prepares the data, logs the new user into the session, re-runs
 * FileHelper.init(), clears notifications, and always reports success.
 */
package com.belvilor.android.general_video.profile;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.FileHelper;

public class UserProfileAdultImpl extends SimpleUserProfileImpl {

	@Override
	protected boolean doSwitch(UserInfo oldUser, UserInfo newUser) {

        switchBefore(oldUser,newUser);

        //变更用户模式
        Session.getInstance().login(newUser);
        FileHelper.init();

        cancelAllNotification();
        return true;

    }

}
