/*
 * Stand-in for the Getui push SDK (served by no registry), with only the members the app calls.
 * initialize starts the push service for this device and gives it a client id, handed to the
 * registered GTIntentService (onReceiveClientId) on the main thread; no push server sends messages.
 */
package com.igexin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public class PushManager {

	private static final PushManager sInstance = new PushManager();

	private Context mContext;
	private Class<? extends GTIntentService> mIntentService;

	public static PushManager getInstance() {
		return sInstance;
	}

	public void initialize(Context context, Class<? extends PushService> service) {
		mContext = context.getApplicationContext();
		deliverClientId();
	}

	public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
		mContext = context.getApplicationContext();
		mIntentService = service;
		deliverClientId();
	}

	/** The device's client id: the same device always gets the same one. */
	public String getClientid(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return "gt" + Integer.toHexString((context.getPackageName() + androidId).hashCode());
	}

	private void deliverClientId() {
		if (mContext == null || mIntentService == null) {
			return;
		}
		final Context context = mContext;
		final Class<? extends GTIntentService> service = mIntentService;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					service.newInstance().onReceiveClientId(context, getClientid(context));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
