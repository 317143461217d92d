/*
 * Entry point for profile switches: it picks an implementation for the target user, then either
 * runs the full asynchronous switch with a listener or runs only its database step.
 */
package com.belvilor.android.general_video.profile;

import android.app.Activity;

import com.belvilor.android.framework.store.model.UserInfo;

public abstract class SwitchProfileFactory {


	/**
	 * The lock covers only starting the task; the switch itself finishes later on other threads.
	 */
	public static synchronized void switchUser(Activity activity, UserInfo oldUser, UserInfo newUser, SwitchProfileListener listener) {

		AbstractUserProfile userProfile = getUserProfileImpl(newUser);
		userProfile.setSwitchProfileListener(listener);
		userProfile.switchProfile(activity, oldUser, newUser);

	}

	public static void switchUser(UserInfo userInfo) {
		AbstractUserProfile userProfile = getUserProfileImpl(userInfo);
		userProfile.switchDb(userInfo);
	}


	/**
	 * The target user is not used; each call returns a new UserProfileAdultImpl.
	 */
	private static AbstractUserProfile getUserProfileImpl(UserInfo targetUser) {
		AbstractUserProfile userProfile;

		userProfile = new UserProfileAdultImpl();

		return userProfile;
	}

    /**
     * 切换结果监听器
     */
	public interface SwitchProfileListener {

		public void switchSuccess(UserInfo oldUser, UserInfo newUser);

		public void switchFail();
	}

}
