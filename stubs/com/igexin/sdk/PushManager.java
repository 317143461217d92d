/*
 * Stand-in for the Getui push SDK (served by no registry), with only the members the app calls.
 * initialize starts the push service for this device and gives it a client id, handed to the
 * registered GTIntentService (onReceiveClientId) on the main thread, and starts the SDK's GTC core
 * (GtcManager). There is no push server: a run gives a message with transmit, which hands it to
 * the registered GTIntentService (onReceiveMessageData) on the main thread, as a pushed message.
 */
package com.igexin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.getui.gtc.GtcManager;
import com.igexin.sdk.message.GTTransmitMessage;

public class PushManager {

	private static final PushManager sInstance = new PushManager();

	private Context mContext;
	private Class<? extends GTIntentService> mIntentService;

	public static PushManager getInstance() {
		return sInstance;
	}

	public void initialize(Context context, Class<? extends PushService> service) {
		mContext = context.getApplicationContext();
		GtcManager.init(mContext);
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

	/** The push server's side: a message for this device; false while push is not started. */
	public boolean transmit(String taskId, byte[] payload) {
		final GTTransmitMessage msg = new GTTransmitMessage(taskId, taskId + "_" + System.currentTimeMillis(), payload);
		return post(service -> service.onReceiveMessageData(mContext, msg));
	}

	private void deliverClientId() {
		post(service -> service.onReceiveClientId(mContext, getClientid(mContext)));
	}

	private interface Call {
		void on(GTIntentService service);
	}

	private boolean post(final Call call) {
		if (mContext == null || mIntentService == null) {
			return false;
		}
		final Class<? extends GTIntentService> service = mIntentService;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					call.on(service.newInstance());
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		return true;
	}
}
