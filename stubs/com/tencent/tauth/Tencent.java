/*
 * Stand-in for the QQ open SDK's entry class (the SDK is served by no registry), with the members
 * the app calls. There is no QQ app on the machine: a sign-in answers on the main thread for the
 * local QQ account sLocalAccount (its openid, with a token), or fails when a run sets
 * sLocalAccount to null. A share goes to that same account: the user cancels it when a run sets
 * sShareCancelled, else it is done when the account is there and the share names its target url,
 * else it fails. It starts no screen, so no activity result is ever its own.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	/** The QQ account this machine signs in with; null: no account, every sign-in and share fails. */
	public static String sLocalAccount = "local";

	/** The user cancels each share (onCancel). */
	public static boolean sShareCancelled;

	/** How long a token the stand-in hands out lasts, in seconds. */
	private static final long EXPIRES_IN = 90L * 24 * 3600;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final String openid = sLocalAccount;
		post(new Runnable() {
			@Override
			public void run() {
				if (openid == null) {
					listener.onError(new UiError(-1, "no QQ account on this device", null));
					return;
				}
				JSONObject answer = new JSONObject();
				try {
					answer.put("openid", openid);
					answer.put("access_token", "qq_" + openid + "_" + System.currentTimeMillis());
					answer.put("expires_in", String.valueOf(EXPIRES_IN));
				} catch (JSONException e) {
					listener.onError(new UiError(-2, e.getMessage(), null));
					return;
				}
				listener.onComplete(answer);
			}
		});
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(params, listener);
	}

	private void share(Bundle params, final IUiListener listener) {
		final boolean done = sLocalAccount != null && params.getString("targetUrl") != null;
		final boolean cancelled = sShareCancelled;
		post(new Runnable() {
			@Override
			public void run() {
				if (cancelled) {
					listener.onCancel();
				} else if (done) {
					listener.onComplete(new JSONObject());
				} else {
					listener.onError(new UiError(-6, "share failed", null));
				}
			}
		});
	}

	/** Results of the QQ screens: the stand-in starts none, so none is handled here. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	public static void handleResultData(Intent data, IUiListener listener) {
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
