/*
 * Stand-in for the Weibo SDK's single sign-on (the SDK is served by no registry). There is no
 * Weibo app on the machine: authorize answers on the main thread for the local Weibo account
 * sLocalAccount (its uid, with a token), or fails when a run sets sLocalAccount to null. It starts
 * no screen, so authorizeCallBack has no result of its own to take.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	/** The Weibo account this machine signs in with; null: no account, every sign-in fails. */
	public static String sLocalAccount = "local";

	/** How long a token the stand-in hands out lasts, in seconds. */
	private static final long EXPIRES_IN = 30L * 24 * 3600;

	public SsoHandler(Activity activity, WeiboAuth auth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final String uid = sLocalAccount;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (uid == null) {
					listener.onWeiboException(new WeiboException("no Weibo account on this device"));
					return;
				}
				Bundle values = new Bundle();
				values.putString("uid", uid);
				values.putString("access_token", "wb_" + uid + "_" + System.currentTimeMillis());
				values.putString("expires_in", String.valueOf(EXPIRES_IN));
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
