package com.belvilor.android.general_video;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.utils.UserUtil;

/** Tests sign a user of the server stand-in's data in, as the login does: the default sid's user under that uid. */
public class SignIn {

	public static UserInfo as(String uid) {
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = uid;
		Session.getInstance().login(user);
		return user;
	}
}
