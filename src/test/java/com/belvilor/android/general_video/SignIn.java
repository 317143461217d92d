package com.belvilor.android.general_video;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.utils.UserUtil;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Tests sign a user of the server stand-in's data in, as the login does: the default sid's user under that uid. */
public class SignIn {

	public static UserInfo as(String uid) {
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = uid;
		Session.getInstance().login(user);
		return user;
	}

	/** The sign-in page that a guest's tap on the page asked for, signed in there by QQ (as u1003), and its answer back on the page. */
	public static void byQq(Activity page) throws Exception {
		Intent toLogin = shadowOf(page).getNextStartedActivity();
		LoginControllerActivity login = Robolectric.buildActivity(LoginControllerActivity.class, toLogin).setup().get();
		ViewGroup panel = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < panel.getChildCount(); i++) {
			if (login.getString(R.string.label_qq_login).contentEquals(((TextView) panel.getChildAt(i)).getText())) {
				panel.getChildAt(i).performClick();
			}
		}
		for (int i = 0; i < 1000 && !login.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(page).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
	}
}
